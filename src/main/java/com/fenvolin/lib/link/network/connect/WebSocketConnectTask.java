/*
 * Connects to one WebSocket address through callbacks instead of a loop. Each startWebSocket call
 * uses up one attempt and opens a new WebSocketConnection. The connection's onDisconnected calls
 * startWebSocket again, so retries chain until connectCount reaches zero or the task is cancelled.
 * At that point failure is reported to the callback and through AckSender.
 */
package com.fenvolin.lib.link.network.connect;

import android.content.Context;
import android.os.SystemClock;

import com.fenvolin.lib.link.AckSender;
import com.fenvolin.lib.link.LinkException;
import com.fenvolin.lib.link.api.ErrorMessages;
import com.fenvolin.lib.link.network.host.ServerAddress;
import com.fenvolin.lib.link.network.connection.ConnectionListener;
import com.fenvolin.lib.link.network.connection.WebSocketConnection;
import com.fenvolin.lib.link.util.LinkLog;
import com.fenvolin.lib.link.util.NetworkUtils;

public class WebSocketConnectTask extends ConnectTask {

    /**
     * Lets the anonymous listener pass this task to the callback, because inside the listener this
     * refers to the listener.
     */
    private WebSocketConnectTask self = this;

    WebSocketConnectTask(Context context, ServerAddress info, ConnectionScheme.ConnectionCallback callback) {
        super(context, info, callback);
    }

    @Override
    public void run() {
        startWebSocket();
    }

    private void startWebSocket() {
        LinkLog.info("初始化 WebSocket 链接");

        // Checked at the start of every retry, so a cancelled task closes the previous connection
        // and stops chaining.
        if (cancelled) {
            LinkLog.info("WebSocket 链接已取消，断开连接");
            if (connection != null) {
                connection.disconnect();
            }
            return;
        }

        final long startTime = SystemClock.elapsedRealtime();

        // With connectCount 2, two connections are tried and the third call reports failure.
        if (serverInfo.connectCount <= 0) {
            LinkLog.info("WebSocket 链接已超过最大重试次数，取消链接");
            callback.onFailure(self);

            // 60002 means the retries ran out; it becomes 60004 when no network is available.
            int errorCode = 60002;
            if (!NetworkUtils.isNetworkAvailable(context)) {
                errorCode = 60004;
            }

            AckSender.reportConnectFailure(context, serverInfo.host, errorCode, ErrorMessages.getErrorMessage(errorCode));
            return;
        }

        // Decremented before connecting, so an attempt that throws still counts.
        serverInfo.connectCount--;
        connection = new WebSocketConnection(context, serverInfo, new ConnectionListener() {
            @Override
            public void onConnected() {
                callback.onSuccess(self);
                AckSender.reportConnectSuccess(
                        context, connection.getHost(), SystemClock.elapsedRealtime() - startTime);
            }

            @Override
            public void onDisconnected() {
                // The next retry runs on whichever thread delivers the disconnect event.
                startWebSocket();
            }

            @Override
            public void onError(Exception e) {
                // The incoming exception is not passed on; handleError always receives a new
                // WSSocketException.
                connection.handleError(new LinkException.WSSocketException());
            }
        });

        try {
            connection.connect();
        } catch (Exception e) {
            LinkLog.error("链接失败: ", e);
            // A synchronous connect failure goes through the same handleError path as asynchronous
            // errors.
            connection.handleError(e);
        }
    }
}
