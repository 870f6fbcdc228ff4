package com.fenvolin.lib.push;

/**
 * 用于接收设备推送token的回调
 */
public interface PushTokenCallback {
    /**
     * 推送消息被接收(已去重并保存), 在主线程回调
     *
     * @param showNotification 消息是否来自已展示的通知(点击通知时为true)
     */
    void onPayloadReceived(PushConstants.PushType type, String payload, boolean showNotification);

    /**
     * Called on the main thread with a message that was dropped or repeated, so not delivered.
     */
    void onTokenReceived(PushConstants.PushType type, String payload);
}
