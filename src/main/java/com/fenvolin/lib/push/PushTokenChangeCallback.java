package com.fenvolin.lib.push;

/**
 * 带变更信息的token回调
 *
 */
public interface PushTokenChangeCallback extends PushTokenCallback{
    /**
     *
     * @param type 标识当前回调token属于哪个平台
     * @param token 回调下来的token信息
     * @param isChanged 当前的token是否与上一次不同
     */
    void onTokenDelivered(PushConstants.PushType type, String token, boolean isChanged);
}
