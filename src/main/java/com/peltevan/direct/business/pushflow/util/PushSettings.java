/*
 * Holds live-streaming push settings shared by the pushflow screens through one lazily created
 * instance. Camera facing, mirror and lamp are not kept in fields: each get and set goes to the
 * storage for the LIVE module. All the other values live in this object's fields and start from
 * the defaults below. They are plain getters and setters with no checks, so callers decide their
 * meaning and when to reset them.
 */
package com.peltevan.direct.business.pushflow.util;

import com.peltevan.direct.library.librarybase.util.MTSharedStorage;

/**
 * 直播推流设置记录
 * Singleton
 */
public class PushSettings {

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static PushSettings instance = null;

    private PushSettings() {
    }

    private boolean firstRun = true;

    private int liveStatus = 0;
    private int playStatus = 0;
    private boolean mirror = true;
    /**
     * Starts on; AssistancePanel changes it only after the server accepts a change.
     */
    private boolean assistanceOpen = true;
    private boolean noticeOpen = false;
    /**
     * Starts off; FollowPushDialog changes it before the server replies and may set it back if the
     * request fails.
     */
    private boolean autoPush = false;
    private boolean earlyNoticeShown = false;
    private boolean startNoticeShown = false;
    private boolean endNoticeShown = false;
    /**
     * Null until a caller sets it.
     */
    private String redPacketStatus;

    /**
     * Double-checked creation: the unlocked check skips the lock once the instance exists, and the
     * locked check keeps two first callers from making two instances.
     */
    public static PushSettings getInstance() {
        if (instance == null) {
            synchronized (PushSettings.class) {
                if (instance == null) {
                    instance = new PushSettings();
                }
            }
        }
        return instance;
    }


    public int getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public boolean isCameraFront() {
        // Read from storage on each call, defaulting to front-facing when nothing is stored.
        return MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE)
                .getBoolean("sp_key_camera_front_status", true);
    }

    public void setCameraFront(boolean val) {
        // Written under its own key on each call; no copy is kept in this object.
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE)
                .edit().putBoolean("sp_key_camera_front_status", val).commit();
    }

    public boolean isMirror() {
        // Defaults to off when nothing is stored, as the lamp does.
        return MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE)
                .getBoolean("sp_key_mirror_status", false);
    }

    public void setMirror(boolean val) {
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE)
                .edit().putBoolean("sp_key_mirror_status", val).commit();

    }

    public boolean isLamp() {
        return MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE)
                .getBoolean("sp_key_lamp_status", false);
    }

    public void setLamp(boolean val) {
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE)
                .edit().putBoolean("sp_key_lamp_status", val).commit();
    }

    public boolean isEndNoticeShown() {
        return endNoticeShown;
    }

    public void setEndNoticeShown(boolean endNoticeShown) {
        this.endNoticeShown = endNoticeShown;
    }

    public boolean isEarlyNoticeShown() {
        return earlyNoticeShown;
    }

    public void setEarlyNoticeShown(boolean earlyNoticeShown) {
        this.earlyNoticeShown = earlyNoticeShown;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public boolean isStartNoticeShown() {
        return startNoticeShown;
    }

    public void setStartNoticeShown(boolean startNoticeShown) {
        this.startNoticeShown = startNoticeShown;
    }

    public boolean isNoticeOpen() {
        return noticeOpen;
    }

    public void setNoticeOpen(boolean noticeOpen) {
        this.noticeOpen = noticeOpen;
    }

    public boolean isAssistanceOpen() {
        return assistanceOpen;
    }

    public void setAssistanceOpen(boolean assistanceOpen) {
        this.assistanceOpen = assistanceOpen;
    }

    public boolean isAutoPush() {
        return autoPush;
    }

    public void setAutoPush(boolean autoPush) {
        this.autoPush = autoPush;
    }

    public String getRedPacketStatus() {
        return redPacketStatus;
    }

    public void setRedPacketStatus(String redPacketStatus) {
        this.redPacketStatus = redPacketStatus;
    }
}
