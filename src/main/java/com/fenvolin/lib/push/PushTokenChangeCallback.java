package com.fenvolin.lib.push;

/**
 * 带变更信息的token回调
 *
 */
public interface PushTokenChangeCallback extends PushTokenCallback{
    /**
     *
     * @param type 标识当前回调token属于哪个平台
     * @param payload 到达的原始推送消息, 在丢弃和去重之前
     * @param showNotification 消息是否来自已展示的通知
     */
    void onMessageArrived(PushConstants.PushType type, String payload, boolean showNotification);
}
