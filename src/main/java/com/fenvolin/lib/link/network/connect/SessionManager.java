/*
 * Keeps one shared long connection and its connected state for the whole process. connect() hands
 * the work to a single daemon thread, so queued attempts run one after another. doConnect then
 * resets state, checks the network, refreshes server config and certificates, and asks
 * LongConnectionManager for a connection. On success it starts PacketProcessor and the heartbeat.
 * Each outcome is reported to ConnectionManager. isConnected only returns true when both the
 * connected flag and the connection object's own state say so.
 */
package com.fenvolin.lib.link.network.connect;

import android.content.Context;

import com.fenvolin.lib.link.LinkException;
import com.fenvolin.lib.link.network.ConnectionManager;
import com.fenvolin.lib.link.network.heartbeat.HeartBeatManager;
import com.fenvolin.lib.link.network.packet.PacketProcessor;
import com.fenvolin.lib.link.network.host.ServerConfigManager;
import com.fenvolin.lib.link.network.connection.AbstractConnection;
import com.fenvolin.lib.link.network.connection.CertificateHelper;
import com.fenvolin.lib.link.util.LinkLog;
import com.fenvolin.lib.link.util.NetworkUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SessionManager {

    /**
     * Volatile so that reads outside the lock in connect() and isConnected() see writes made on
     * the executor thread; on its own it is not proof of a live link.
     */
    private volatile boolean connected = false;
    private Context          context;

    /**
     * A single thread means connect() calls queue up and never run doConnect concurrently; daemon
     * threads do not keep the process alive.
     */
    private static ExecutorService sessionExecutor;
    private static volatile SessionManager  instance;

    private AbstractConnection connection;

    static {
        sessionExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "SessionManager");
                t.setDaemon(true);
                return t;
            }
        });
    }

    private SessionManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking over the volatile instance; only the context passed on the first call
     * is kept, and later contexts are ignored.
     */
    public static SessionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager(context);
                }
            }
        }
        return instance;
    }

    public void connect() {
        // Fast path that avoids queuing work; an attempt already queued or running is not seen
        // here, so doConnect checks again.
        if (isConnected()) {
            LinkLog.debug("connect was created");
            return;
        }

        sessionExecutor.execute(new Runnable() {
            @Override
            public void run() {
                doConnect();
            }
        });
    }

    /**
     * Synchronized so that direct callers and the executor cannot build two connections at once;
     * returns true both when already connected and when newly connected.
     */
    public synchronized boolean doConnect() {
        try {
            if (isConnected()) {
                LinkLog.info("长链接已链接，直接返回成功");
                return true;
            }

            LinkLog.debug("Socket 链接开始同步建立");
            // Runs before the network check, so even a no-network failure has first cleared the
            // flag and notified ConnectionManager.startConnect().
            closeConnection();

            if (!NetworkUtils.isNetworkAvailable(context)) {
                throw new LinkException.NoNetworkException();
            }

            ServerConfigManager.getInstance().refreshServerConfig(context);
            CertificateHelper.initCertificate(context);

            LinkLog.debug("Socket 链接开始初始化 ");
            connection = new LongConnectionManager(context).getConnection();

            // A null connection and an unconnected one are both treated as a missing server
            // address.
            if (connection != null && connection.isConnected()) {
                PacketProcessor.init(connection.connectionId, context);
                markConnected(connection);
                LinkLog.debug("Socket 链接同步建立成功");

                HeartBeatManager.getInstance().start(context);
                return true;
            } else {
                // 连接失败，服务地址为空
                throw new LinkException.NoServerAddressException();
            }
        } catch (LinkException.NoServerAddressException e) {
            LinkLog.error("Socket 链接失败", e);

            // Releases PacketProcessor and pauses the heartbeat, unlike the no-network branch,
            // which only pauses the heartbeat.
            PacketProcessor.release();
            connected = false;

            ConnectionManager.getInstance(context).onConnectFail();
            ConnectionManager.getInstance(context).pauseHeartbeat();

            return false;
        } catch (LinkException.NoNetworkException e) {
            LinkLog.error("Socket 链接失败", e);

            connected = false;

            ConnectionManager.getInstance(context).onConnectFail();
            ConnectionManager.getInstance(context).pauseHeartbeat();

            return false;
        } catch (Exception e) {
            // Any other failure does not call onConnectFail; it asks ConnectionManager to schedule
            // a heartbeat with false instead.
            LinkLog.error("Socket 链接失败:", e);

            PacketProcessor.release();
            connected = false;

            ConnectionManager.getInstance(context).scheduleHeartbeat(false);

            return false;
        }
    }

    public boolean isConnected() {
        if (connected) {
            // Reads the field once into a local, so the null check and the isConnected call use
            // the same object even if doConnect replaces it meanwhile.
            AbstractConnection connection = this.connection;
            return connection != null && connection.isConnected();
        }
        return false;
    }

    private void closeConnection() {
        connected = false;
        ConnectionManager.getInstance(context).startConnect();
    }

    private void markConnected(AbstractConnection connection) {
        connected = true;
        ConnectionManager.getInstance(context).onConnectSuccess(connection);
    }

    /**
     * Only clears the flag and notifies; isConnected() then returns false whatever state the
     * connection object is in.
     */
    public void disconnect() {
        connected = false;
        PacketProcessor.release();
        ConnectionManager.getInstance(context).onConnectClosed();
    }

    public void onConnectError(Exception e) {
        connected = false;
        PacketProcessor.release();
        ConnectionManager.getInstance(context).onConnectError(e);
    }
}
