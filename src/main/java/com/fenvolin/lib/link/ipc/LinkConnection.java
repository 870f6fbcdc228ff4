/*
 * Minimal lifecycle contract: connect, disconnect and a connected query.
 */
package com.fenvolin.lib.link.ipc;

/**
 * 主进程到长链接进程的连接
 */
public interface LinkConnection {

    void connect();

    void disconnect();

    boolean isConnected();
}
