/*
 * Holds one push-flow message as public fields and turns itself into a JSON string with fastjson
 * in parseOrgString.
 */
package com.peltevan.direct.business.pushflow.module;

import com.alibaba.fastjson.JSON;
import com.fenvolin.wdutils.AppUtils;
import com.peltevan.direct.application.WDLiveApp;

import java.io.Serializable;

public class MTMsgItem implements Serializable{

    public MTMsgItem(){

    }
    /**
     * Builds the JSON from the fields' current values, so set every field that should be sent
     * before calling this.
     */
    public String parseOrgString() {
		return JSON.toJSONString(this);
	}
	
	public String fromUserId;
	public String toUserId;
	public String fromUserName;
	public String toUserName;
	public String fromHeadUrl;
	public String groupid;
	public int adminFlag;
	public int type;
	public String msgId;
	//消息合并
	public int mergeNum;
	public String platform = "android-push";
	public String timeStamp;
	public String content;
    public String adminUrl;
    public long expireTime = 0;

	/**
	 * Filled in when each instance is constructed, from the app context, so every message carries
	 * the installed app's version unless a caller overwrites it.
	 */
	public String version = "" + AppUtils.getAppVersion(WDLiveApp.WDLiveAppContext);
}
