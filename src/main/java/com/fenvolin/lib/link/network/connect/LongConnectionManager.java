/*
 * Supplies a long-lived connection to callers. getConnection checks the network, builds a scheme
 * chosen by the key type, starts it, then blocks on a ResultHolder until the scheme reports
 * through onConnected or onAllFailed. Each successful call to tryConnect creates and starts a
 * fresh scheme.
 */
package com.fenvolin.lib.link.network.connect;

import android.content.Context;

import com.fenvolin.lib.link.LinkException;
import com.fenvolin.lib.link.util.LinkLog;
import com.fenvolin.lib.link.util.NetworkUtils;
import com.fenvolin.lib.link.util.ResultHolder;
import com.fenvolin.lib.link.network.ConnectionManager;
import com.fenvolin.lib.link.network.connection.AbstractConnection;
import com.fenvolin.lib.link.network.host.HostPool;
import com.fenvolin.lib.link.network.host.ServerConfigManager;

public class LongConnectionManager {

    private Context context;
    /**
     * Hand-off point: the scheme's thread calls deliver, and the requesting thread waits in
     * takeWithTimeout.
     */
    private ResultHolder<AbstractConnection> connectionCache;
    /**
     * volatile because onAllFailed writes it from the scheme side, while request threads read it
     * in waitForConnection.
     */
    private volatile boolean closed = false;

    LongConnectionManager(Context context) {
        this.context = context;
        this.connectionCache = new ResultHolder<AbstractConnection>();
    }

    /**
     * 每次获取Connection对象时，需要根据当前的网络状态
     * 检测链接的状态，必要时执行相应的链接策略
     */
    public AbstractConnection getConnection() {
        //只有网络可用的时候，才进行链接
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LinkLog.warn("网络不可用，取消链接");
            return null;
        }
        LinkLog.debug("开始请求长链接");

        if(!tryConnect()){
            return null;
        }

        return waitForConnection();
    }

    /**
     * Returns false and logs when there is no host pool, the pool has no hosts, or start() throws.
     * Type 1 selects the staggered scheduler; 0 and any other value, for example 2, select the
     * single scheduler.
     */
    private boolean tryConnect() {
        try {
            HostPool selector = ServerConfigManager.getInstance().getSelector(context);
            if (selector == null
                    || selector.getHosts() == null
                    || selector.getHosts().isEmpty()) {
                throw new LinkException.NoServerAddressException();
            }

            int type = ConnectionManager.getInstance(context).getKeyType();
            ConnectionScheme scheme;

            switch (type) {
                case 1:
                    scheme = new StaggeredConnectScheduler(context, this, selector);
                    break;
                case 0:
                    scheme = new SingleConnectScheduler(context, this, selector);
                    break;
                default:
                    scheme = new SingleConnectScheduler(context, this, selector);
                    break;
            }

            // The scheme is new on every call, so the repeated-start check in start() never trips
            // on this path.
            scheme.start();

            return true;
        } catch (LinkException e) {
            LinkLog.error("长链接建立失败 " + e.toString());
            return false;
        }
    }

    private AbstractConnection waitForConnection() {
        LinkLog.debug("获取长链接对象");
        // The elapsed time is logged only when a connection is returned.
        long start = System.currentTimeMillis();
        AbstractConnection connection;
        // closed is never reset in this class, so once onAllFailed has run, every later request on
        // this manager returns null.
        if (closed) {
            LinkLog.warn("没有链接可以使用");
            connection = null;
        } else {
            // Blocks the caller for up to 5 minutes (300000 ms) waiting for onConnected or
            // onAllFailed.
            connection = connectionCache.takeWithTimeout(5 * 60 * 1000L);
        }
        if (connection != null) {
            long time = System.currentTimeMillis() - start;
            LinkLog.debug("[time monitor] request connection time : " + time);
        }
        return connection;
    }

    /**
     * A null connection is ignored. The connection is delivered before warmUp, so the waiting
     * caller is released first.
     */
    public void onConnected(AbstractConnection connection) {
        if (connection == null) {
            return;
        }
        LinkLog.debug("长链接结果通知");
        connectionCache.deliver(connection);
        ServerConfigManager.getInstance().warmUp(context);
    }

    public void onAllFailed() {
        LinkLog.warn("没有可用的长链接");
        // closed is set before waking blocked callers, so requests arriving afterwards return null
        // without blocking.
        closed = true;
        connectionCache.interruptBlocked();
        ServerConfigManager.getInstance().onConnectFailed(context);
    }

}
