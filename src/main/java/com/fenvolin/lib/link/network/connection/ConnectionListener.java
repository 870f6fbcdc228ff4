package com.fenvolin.lib.link.network.connection;

public interface ConnectionListener {

    /**
     * 链接成功回调
     */
    void onConnected();

    /**
     * 链接异常，断开链接回调
     *
     * @param e 链接异常
     */
    void onError(Exception e);

    /**
     * 正常断开链接回调
     */
    void onDisconnected();
}
