package com.fenvolin.lib.link.api;

/**
 * State notifications for the long link. Repeated init calls deliver onConnected or
 * onNetworkUnavailable to every registered listener.
 */
public interface LinkStateListener {

    /**
     * 正在连接
     */
    public void onConnecting();

    /**
     * 已连接
     */
    public void onConnected();

    /**
     * 连接断开
     */
    public void onDisconnected();

    /**
     * 连接错误
     */
    public void onError();

    /**
     * 网络不可用
     */
    public void onNetworkUnavailable();
}
