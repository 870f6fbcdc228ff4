/*
 * Callbacks for link state changes; only onNetworkUnavailable has a default empty body, so
 * implementers must supply the other five.
 */
package com.fenvolin.lib.link.api;

public interface LinkStateListener {

    /**
     * 正在连接
     */
    public void onInit();

    /**
     * 已连接
     */
    public void onConnected();

    /**
     * 连接关闭
     */
    public void onReset();

    /**
     * 连接建立失败
     */
    public void onDisconnected();

    /**
     * 连接错误，会自动重连
     */
    public void onBound();

    /**
     * 网络不可用
     */
    public default void onNetworkUnavailable() {
    }
}
