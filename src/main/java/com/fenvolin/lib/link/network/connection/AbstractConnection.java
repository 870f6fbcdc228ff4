/*
 * Base class for long-lived connections: the public final connect, send and disconnect methods run
 * the state checks and then call the subclass hooks doConnect, doSend and doDisconnect, so a
 * subclass only supplies the transport work and an isConnected answer. Host, port and timeout come
 * from the ServerAddress given at construction. Connection errors and disconnects are forwarded to
 * the SessionManager obtained from the stored Context.
 */
package com.fenvolin.lib.link.network.connection;

import android.content.Context;

import com.fenvolin.lib.link.LinkException;
import com.fenvolin.lib.link.network.connect.SessionManager;
import com.fenvolin.lib.link.network.host.ServerAddress;
import com.fenvolin.lib.link.network.packet.Packet;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 是网络连接到的抽象封装
 * <p>
 * Tcp 网络连接和 Wss 长连接 都需要继承该类实现网络连接
 */
public abstract class AbstractConnection {

    private static final AtomicInteger idCounter = new AtomicInteger(0);
    /**
     * Each instance takes the next value of a process-wide counter that starts at 0, so ids are
     * distinct within the process; subclasses use it to name their threads.
     */
    public final int connectionId = idCounter.getAndIncrement();

    protected final ServerAddress connectInfo;

    protected Context context;

    public AbstractConnection(Context context, ServerAddress connectInfo) {
        this.context = context;
        this.connectInfo = connectInfo;
    }

    /**
     * 建立链接
     *
     * @throws Exception 建立链接的错误
     */
    public final void connect() throws Exception {
        // 如果已经建立链接，则直接返回
        if (isConnected()) {
            // An instance that is already connected is left untouched, so calling connect twice
            // does not open a second transport.
            return;
        }

        // 如果已连接则抛出异常
        checkNotConnected();

        doConnect();
    }

    /**
     * 断开链接
     */
    public final void disconnect() {
        if (!isConnected()) {
            return;
        }
        doDisconnect();
        // The session manager is told only when this path actually tore a connection down;
        // subclasses that call doDisconnect directly on errors do not reach this call.
        SessionManager.getInstance(context).disconnect();
    }

    /**
     * 发送数据
     *
     * @param packet 数据
     * @throws LinkException.NotConnectedException 链接未建立的异常
     */
    public final void send(Packet packet) throws LinkException.NotConnectedException {
        if (packet == null) {
            return;
        }
        // 发送数据时，先检查是否连接，如果未连接则抛出异常
        checkConnected();

        doSend(packet);
    }

    public abstract boolean isConnected();

    protected abstract void doConnect() throws LinkException;

    protected abstract void doSend(Packet packet);

    protected abstract void doDisconnect();

    public String getHost() {
        return connectInfo.host;
    }

    public int getPort() {
        return connectInfo.port;
    }

    protected int getTimeout() {
        return connectInfo.timeout;
    }

    public ServerAddress getConnectInfo() {
        return connectInfo;
    }

    protected Context getContext() {
        return this.context;
    }

    public void handleError(Exception exception) {
        SessionManager.getInstance(context).onConnectError(exception);
    }

    protected void checkConnected() throws LinkException.NotConnectedException {
        if (!isConnected()) {
            throw new LinkException.NotConnectedException();
        }
    }

    protected void checkNotConnected() throws LinkException.AlreadyConnectedException {
        if (isConnected()) {
            throw new LinkException.AlreadyConnectedException();
        }
    }

    protected int getId() {
        return connectionId;
    }
}
