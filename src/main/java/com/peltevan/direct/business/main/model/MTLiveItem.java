/*
 * Carries one live-broadcast room record as public mutable fields, with no logic of its own;
 * MTLiveList gathers these into a list. The class is Serializable, and so are the nested
 * RelationInfo and the referenced MTLiveQrInfoDetail, so a filled item can be passed on as one
 * object.
 */
package com.peltevan.direct.business.main.model;

import com.peltevan.direct.business.main.view.MTLiveMainListView;

import java.io.Serializable;

public class MTLiveItem implements Serializable {

    public String platform;
    public long id;
    public long liveId; //直播间id
    public String adId; //直播间广告位 ID
    public String adUrl; //直播间广告位链接
    public long startTime; //直播开始时间
    public long endTime;   //直播结束时间
    public String pv;
    public String liveTitle;
    public String trialType;
    public int like;
    public String valuePoint;
    public String liveTime;
    public int replayStatus;
    public int liveType;
    public int showInShop;
    public int proxyLiveStatus; //0：未被代播；1：正在被代播
    public String rtmpurl;
    public String liveShareH5Url;
    public int proxyLive; //是否需要做代播,0:不做代播；1：做代播
    public int proxyCount;
    public String liveQrUrl;
    public String controlQrUrl;
    public String preheatQrUrl;
    public String preHeatUrl;
    public String liveTag;
    public long gmtCreate;
    public long gmtUpdate;
    public String couponList; //优惠券入口，为true时，表示有优惠券入口
    public String itemList; //代播权益入口，为true时，表示有代播权益
    public String newPelteVanPreheatQrUrl; //码糖预热二维码
    public String shopId; //店铺ID
    public String shareProgramAppId;
    public String auditFailReason;
    public int liveNewStatus;
    public String agentLiveShareUrl;
    public String categoryId;
    public String groupid;   //act直播房间号
    public String masterPoster;  //主播海报
    public String prePoster;   //预告海报
    public String prePost;  //预告文案
    public String betaPoster;  //正式版直播海报
    public String inAdWhite;//是否在白名单
    public String officialRec;//是否官方推荐
    public boolean transferToH5;
    public String subscribeAmt;
    //shop首页多直播间：
    public MTLiveMainListView.LiveItemListener mainListEntry;
    //营销互动：
    public String proxyLink;
    /**
     * Pairs a numeric relationStatus with its message text; stays null unless the source supplies
     * it.
     */
    public RelationInfo relationInfo;
    public String startTimeInDay;
    /**
     * Repeats several flat fields above (liveQrUrl, controlQrUrl, preheatQrUrl, the posters) and
     * adds vip variants that have no flat counterpart here.
     */
    public MTLiveQrInfoDetail liveQrInfoDetail;

    /**
     * Serializable, so a populated relationInfo can be serialized with the enclosing item.
     */
    public static class RelationInfo implements Serializable {
        public int relationStatus;
        public String relationMsg;
    }
}
