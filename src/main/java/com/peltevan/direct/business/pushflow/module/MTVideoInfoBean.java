/*
 * Carries the data for one live session: ids, times, title, stream push and play addresses, share
 * links, notice text, posters and status codes. Most fields are private behind plain getters and
 * setters. Three fields are public: proxyLive and proxyLiveStatus, which also have accessors, and
 * liveQrInfoDetail, which has none. liveNewStatus drives isLiving, isLiveUnStart, isLiveEnd and
 * getLiveStatusText, which all read it through getLiveNewStatus, so setting that one int changes
 * all four answers.
 */
package com.peltevan.direct.business.pushflow.module;

import com.peltevan.direct.business.main.model.MTLiveQrInfoDetail;

import java.io.Serializable;

public class MTVideoInfoBean implements Serializable {
    private String groupid;
    /**
     * id holds an int, while zbId and liveId hold longs, so only those two can take values past
     * Integer.MAX_VALUE.
     */
    private int id;
    private long zbId;
    private long liveId;
    /**
     * The three times are raw longs copied in and out; nothing here converts units or checks that
     * start comes before end.
     */
    private  long  nowTime;//当前时间
    private long endTime;//直播结束时间
    private long startTime;//直播时间
    private boolean subscribe;//是否关注，true表示已关注
    private String liveTitle;//直播标题
    private String noticeStatus;
    private String rtmpurl;//推流rtmp 地址
    private String playurl;//播放地址
    private String flvPlayurl;
    private String liveImg;

    private String shareProgramAppId;
    private String liveVideoUrl;
    private String liveShareUrl;//分享地址
    private String liveShareH5Url;
    private String websockUrl;
    private String  obsStreamUrl;//推流地址
    /**
     * Public yet also wrapped by getProxyLive and setProxyLive, so callers may use either route
     * and see the same value.
     */
    public int proxyLive;
    public int proxyLiveStatus;

    private  String obsStreamToken;//推流token
    /**
     * Starts as an empty string rather than null, so getNotice returns "" until setNotice stores
     * something else, null included.
     */
    private String notice="";//通知
    private  int liveNewStatus;//直播状态:100 直播中，200直播未开始，300直播结束
    private String liveSharePost;
    /**
     * Public with no getter or setter; callers read and write it directly.
     */
    public MTLiveQrInfoDetail liveQrInfoDetail;

    /**
     * An int hint with no mapping in this class; it is stored and returned as is.
     */
    private int sugUsePlayUrlType;
    private int screenStatus;
    private String spread;
    private String assist;
    private String autoPush;
    private String betaPoster;
    private String masterPoster;
    private String prePoster;
    private String prePost;
    private String trialType;
    private String valuePoint;

    public String getShareProgramAppId() {
        return shareProgramAppId;
    }

    public void setShareProgramAppId(String shareProgramAppId) {
        this.shareProgramAppId = shareProgramAppId;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long  getLiveId() {
        return liveId;
    }

    public void setLiveId(long  liveId) {
        this.liveId = liveId;
    }

    public int getProxyLive() {
        return proxyLive;
    }

    public void setProxyLive(int proxyLive) {
        this.proxyLive = proxyLive;
    }

    public void setProxyLiveStatus(int proxyLiveStatus) {
        this.proxyLiveStatus = proxyLiveStatus;
    }

    public int getProxyLiveStatus() {
        return proxyLiveStatus;
    }

    public String getLiveTitle() {
        return liveTitle;
    }

    public void setLiveTitle(String liveTitle) {
        this.liveTitle = liveTitle;
    }

    public String getLiveImg() {
        return liveImg;
    }

    public void setLiveImg(String liveImg) {
        this.liveImg = liveImg;
    }

    public String getLiveVideoUrl() {
        return liveVideoUrl;
    }

    public void setLiveVideoUrl(String liveVideoUrl) {
        this.liveVideoUrl = liveVideoUrl;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getNowTime() {
        return nowTime;
    }

    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }

    public String getWebsockUrl() {
        return websockUrl;
    }

    public void setWebsockUrl(String websockUrl) {
        this.websockUrl = websockUrl;
    }

    public String getLiveShareUrl() {
        return liveShareUrl;
    }

    public void setLiveShareUrl(String liveShareUrl) {
        this.liveShareUrl = liveShareUrl;
    }

    //100 直播中，200直播未开始，300直播结束，直播暂时离开150
    public boolean isLiving() {
        // Exact match on 100 only, so 150, the host-away code, counts as not living.
        return getLiveNewStatus() == 100 ? true : false;
    }
    /**
     * True only for 200; getLiveStatusText also gives the not-started text for unknown codes, but
     * this check does not.
     */
    public boolean isLiveUnStart() {
        return getLiveNewStatus() == 200 ? true : false;
    }
    /**
     * True only for 300, the ended code.
     */
    public boolean isLiveEnd() {
        return getLiveNewStatus() == 300 ? true : false;
    }

    /**
     * Maps the status code to display text: 200 and 300 each get their own wording, 150 says the
     * host stepped away, and any other code falls through to the not-started text.
     */
    public String getLiveStatusText() {
        if (getLiveNewStatus() == 200) {
            return "直播未开始";
        } else if (getLiveNewStatus() == 300) {
            return "直播已结束";
        } else if (getLiveNewStatus() == 150) {
            return "主播暂时离开";
        }
        // Reached for 100 and for any unlisted code, such as the default 0 of a fresh bean, all of
        // which get the not-started text.
        return "直播未开始";

    }


    public String getRtmpurl() {
        return rtmpurl;
    }
    /**
     * rtmpurl, playurl and flvPlayurl are stored side by side; nothing here picks one based on
     * sugUsePlayUrlType.
     */
    public void setRtmpurl(String rtmpurl) {
        this.rtmpurl = rtmpurl;
    }
    public String getPlayurl() {
        return playurl;
    }
    public void setPlayurl(String playurl) {
        this.playurl = playurl;
    }

    public long getZbId() {
        return zbId;
    }

    public void setZbId(long zbId) {
        this.zbId = zbId;
    }

    public String getLiveShareH5Url() {
        return liveShareH5Url;
    }

    public void setLiveShareH5Url(String liveShareH5Url) {
        this.liveShareH5Url = liveShareH5Url;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getLiveSharePost() {
        return liveSharePost;
    }

    public void setLiveSharePost(String liveSharePost) {
        this.liveSharePost = liveSharePost;
    }

    public String getNoticeStatus() {
        return noticeStatus;
    }

    public void setNoticeStatus(String noticeStatus) {
        this.noticeStatus = noticeStatus;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    /**
     * The single source for all the status helpers above, which call this getter rather than
     * reading the field.
     */
    public int getLiveNewStatus() {
        return liveNewStatus;
    }

    /**
     * No range check; any int is stored, and a code other than 100, 200 or 300 makes isLiving,
     * isLiveUnStart and isLiveEnd all return false.
     */
    public void setLiveNewStatus(int liveNewStatus) {
        this.liveNewStatus = liveNewStatus;
    }

    public String getFlvPlayurl() {
        return flvPlayurl;
    }

    public void setFlvPlayurl(String flvPlayurl) {
        this.flvPlayurl = flvPlayurl;
    }

    public int getSugUsePlayUrlType() {
        return sugUsePlayUrlType;
    }

    public void setSugUsePlayUrlType(int sugUsePlayUrlType) {
        this.sugUsePlayUrlType = sugUsePlayUrlType;
    }

    /**
     * obsStreamUrl and obsStreamToken are a push address and token kept apart from rtmpurl; they
     * are set and read independently.
     */
    public String getObsStreamUrl() {
        return obsStreamUrl;
    }

    public void setObsStreamUrl(String obsStreamUrl) {
        this.obsStreamUrl = obsStreamUrl;
    }

    public String getObsStreamToken() {
        return obsStreamToken;
    }

    public void setObsStreamToken(String obsStreamToken) {
        this.obsStreamToken = obsStreamToken;
    }

    public String getSpread() {
        return spread;
    }

    public void setSpread(String spread) {
        this.spread = spread;
    }

    public String getAssist() {
        return assist;
    }

    public void setAssist(String assist) {
        this.assist = assist;
    }

    public String getAutoPush() {
        return autoPush;
    }

    public void setAutoPush(String autoPush) {
        this.autoPush = autoPush;
    }

    public String getBetaPoster() {
        return betaPoster;
    }

    public void setBetaPoster(String betaPoster) {
        this.betaPoster = betaPoster;
    }

    public String getMasterPoster() {
        return masterPoster;
    }

    public void setMasterPoster(String masterPoster) {
        this.masterPoster = masterPoster;
    }

    public String getPrePoster() {
        return prePoster;
    }

    public void setPrePoster(String prePoster) {
        this.prePoster = prePoster;
    }

    public String getPrePost() {
        return prePost;
    }

    public void setPrePost(String prePost) {
        this.prePost = prePost;
    }

    public String getTrialType() {
        return trialType;
    }

    public void setTrialType(String trialType) {
        this.trialType = trialType;
    }

    public String getValuePoint() {
        return valuePoint;
    }

    public void setValuePoint(String valuePoint) {
        this.valuePoint = valuePoint;
    }

    public int getScreenStatus() {
        return screenStatus;
    }

    public void setScreenStatus(int screenStatus) {
        this.screenStatus = screenStatus;
    }
}
