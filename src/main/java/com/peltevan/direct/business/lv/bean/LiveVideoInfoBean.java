/*
 * Serializable holder for one live video session: stream addresses, share links, title and image,
 * ids, three timestamps and a numeric status. Fields are public and can also be reached through
 * getter and setter pairs. The status helpers and getLiveStatusText all read the status through
 * getLiveStatus, so the numeric codes are read in one place.
 */
package com.peltevan.direct.business.lv.bean;

import java.io.Serializable;

/**
 * @desc :直播视频信息bean
 */
public class LiveVideoInfoBean implements Serializable {
    public String playurl;
    public String rtmpurl;
    public String websockUrl;
    /**
     * Status code read by the helpers below: 1 means living, 2 means not started and 3 means
     * ended. No helper matches any other value.
     */
    public int liveStatus;
    public long endTime;
    /**
     * Kept alongside startTime and endTime; nothing in this class compares the three values.
     */
    public long nowTime;
    public long startTime;
    public long zbId;
    public long liveId;
    public boolean subscribe;
    public String liveShareUrl;
    public String liveShareH5Url;
    public String liveTitle;
    public String liveImg;
    public String liveVideoUrl;
    public String liveSharePost;
    /**
     * Integer id held apart from the long liveId and zbId; each setter changes only its own field.
     */
    public int id;

    public int getLiveStatus() {
        return liveStatus;
    }

    /**
     * True only for status 3, the same code that selects the ended text in getLiveStatusText.
     */
    public boolean isLiveEnd(){
        return getLiveStatus() == 3;
    }

    public boolean isLiveUnStart(){
        return getLiveStatus() ==2;
    }

    public boolean isLiving(){
        return getLiveStatus() == 1;
    }
    public String getLiveTitle() {
        return liveTitle;
    }

    public void setLiveTitle(String liveTitle) {
        this.liveTitle = liveTitle;
    }

    public String getLiveVideoUrl() {
        return liveVideoUrl;
    }

    public void setLiveVideoUrl(String liveVideoUrl) {
        this.liveVideoUrl = liveVideoUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public String getLiveSharePost() {
        return liveSharePost;
    }

    public void setLiveSharePost(String liveSharePost) {
        this.liveSharePost = liveSharePost;
    }

    public String getLiveShareH5Url() {
        return liveShareH5Url;
    }

    public void setLiveShareH5Url(String liveShareH5Url) {
        this.liveShareH5Url = liveShareH5Url;
    }

    public String getLiveImg() {
        return liveImg;
    }

    public void setLiveImg(String liveImg) {
        this.liveImg = liveImg;
    }

    public long getLiveId() {
        return liveId;
    }

    public void setLiveId(long liveId) {
        this.liveId = liveId;
    }

    public String getLiveShareUrl() {
        return liveShareUrl;
    }

    public void setLiveShareUrl(String liveShareUrl) {
        this.liveShareUrl = liveShareUrl;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public long getZbId() {
        return zbId;
    }

    public void setZbId(long zbId) {
        this.zbId = zbId;
    }

    public String getPlayurl() {
        return playurl;
    }

    public void setPlayurl(String playurl) {
        this.playurl = playurl;
    }

    public String getRtmpurl() {
        return rtmpurl;
    }

    public void setRtmpurl(String rtmpurl) {
        this.rtmpurl = rtmpurl;
    }

    public String getWebsockUrl() {
        return websockUrl;
    }

    public void setWebsockUrl(String websockUrl) {
        this.websockUrl = websockUrl;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getNowTime() {
        return nowTime;
    }

    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Picks the banner text by status. Only 3 gives the "live has ended" text, while 2 and every
     * other value, 1 and 0 included, fall through to the "live not started" text.
     */
    public String getLiveStatusText(){
        String languagetip="";
        if (getLiveStatus() == 2) {
            languagetip = "直播未开始";
        } else if (getLiveStatus() == 3) {
            languagetip = "直播已结束";
        }else{
            languagetip = "直播未开始";
        }
        return languagetip;
    }
}
