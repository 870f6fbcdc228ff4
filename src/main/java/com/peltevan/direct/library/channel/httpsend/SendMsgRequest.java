/*
 * Serializable holder of a live room id and a message data string; the fields are public and also
 * reachable through plain getters and setters, and the fixed serialVersionUID keeps the serialized
 * form stable.
 */
package com.peltevan.direct.library.channel.httpsend;

import java.io.Serializable;

/**
 * 短信道发送消息请求 model
 */
public class SendMsgRequest implements Serializable {

    private static final long serialVersionUID = 3325846036830970554L;
    public String liveRoomId;
    public String msgData;


	public String getLiveRoomId() {
		return liveRoomId;
	}
	public String getMsgData() {
		return msgData;
	}

	public void setLiveRoomId(String liveRoomId) {
		this.liveRoomId = liveRoomId;
	}

	public void setMsgData(String msgData) {
		this.msgData = msgData;
	}
    
}
