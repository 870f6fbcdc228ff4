package com.fenvolin.lib.push;

/**
 * 用于接收设备推送token的回调
 */
public interface PushTokenCallback {
    /**
     * token被刷新到服务器
     */
    void onTokenUpdated(PushConstants.PushType type, String token, boolean success);

    /**
     * Called with the raw token, with no report status attached.
     */
    void onTokenReceived(PushConstants.PushType type, String token);
}
