/*
 * Represents one connection attempt against a single server address. It holds the context, the
 * target address, the callback and the connection it produces, plus a cancel flag that cancel()
 * sets. Two tasks are equal when their addresses are equal.
 */
package com.fenvolin.lib.link.network.connect;

import android.content.Context;

import com.fenvolin.lib.link.network.connection.AbstractConnection;
import com.fenvolin.lib.link.network.host.ServerAddress;

abstract class ConnectTask implements Runnable {

    protected ServerAddress serverInfo;
    protected Context context;
    protected AbstractConnection connection;
    protected ConnectionScheme.ConnectionCallback callback;
    protected boolean cancelled;

    ConnectTask(Context context, ServerAddress serverInfo, ConnectionScheme.ConnectionCallback callback) {
        this.context = context;
        this.serverInfo = serverInfo;
        this.callback = callback;
    }

    public AbstractConnection getConnection() {
        return connection;
    }

    public void cancel() {
        cancelled = true;
    }

    public ServerAddress getServerInfo() {
        return serverInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ConnectTask))
            return false;

        ConnectTask other = (ConnectTask) o;
        // Returns false when either address is null, so a task with a null address is not equal
        // even to itself.
        if (serverInfo != null && other.serverInfo != null) {
            return serverInfo.equals(other.getServerInfo());
        }
        return false;
    }

}
