/*
 * Tries one TCP server address repeatedly until it connects, runs out of attempts or is cancelled.
 * Each attempt opens a TcpConnection. On success it hands itself to the callback and reports how
 * long the attempt took, or disconnects if it was cancelled in the meantime. A LinkException is
 * reported with an error code, and once attempts are exhausted the callback gets a failure unless
 * the task was cancelled.
 */
package com.fenvolin.lib.link.network.connect;

import android.content.Context;
import android.os.SystemClock;

import com.fenvolin.lib.link.AckSender;
import com.fenvolin.lib.link.LinkException;
import com.fenvolin.lib.link.network.host.ServerAddress;
import com.fenvolin.lib.link.network.connection.TcpConnection;
import com.fenvolin.lib.link.util.LinkLog;
import com.fenvolin.lib.link.util.NetworkUtils;

import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

class TcpConnectTask extends ConnectTask {

    TcpConnectTask(Context context, ServerAddress info, ConnectionScheme.ConnectionCallback callback) {
        super(context, info, callback);
    }

    @Override
    public void run() {
        // connectCount is decremented on the serverInfo object itself, so another task given the
        // same object starts with the reduced count; a count of 3 allows three attempts.
        while (serverInfo.connectCount > 0 && !cancelled) {
            LinkLog.info("connect task will init socket  " + serverInfo.toString());
            long startTime = SystemClock.elapsedRealtime();
            String connKey = serverInfo.host + ":" + serverInfo.port;

            try {
                openSocket();
                // If connect() returns without throwing but the link is not up, no failure is
                // reported and the loop simply uses up an attempt.
                if (connection != null && connection.isConnected()) {
                    LinkLog.debug("connect build success : " + serverInfo.toString());

                    // Cancellation can arrive while the socket is opening; the open link is then
                    // closed instead of being handed on.
                    if (!cancelled) {
                        callback.onSuccess(this);
                        // 上报链接成功
                        AckSender.reportConnectSuccess(
                                context, connection.getHost(), SystemClock.elapsedRealtime() - startTime);
                    } else {
                        connection.disconnect();
                    }

                    return;
                }
            } catch (LinkException e) {
                e.printStackTrace();
                LinkLog.error(e.toString() + serverInfo.toString());

                // Code 60003 is used for a failed attempt, and 60004 replaces it when the device
                // has no network at that moment.
                int errorCode = 60003;
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    errorCode = 60004;
                }
                AckSender.reportConnectFailure(context, connKey, errorCode, e.getMessage());
            }
            serverInfo.connectCount--;
        }

        if (!cancelled) {
            callback.onFailure(this);
        }
    }

    /**
     * Turns socket exceptions into LinkException messages. NoRouteToHostException is a
     * SocketException subclass, so its catch must come before the SocketException one.
     */
    private void openSocket() throws LinkException {
        LinkLog.info("初始化 TCP Socket 链接");

        try {
            connection = new TcpConnection(context, serverInfo);
            connection.connect();
            LinkLog.info("Socket connected");
        } catch (UnknownHostException e) {
            // A DNS failure with no network available is reported as a network problem, not a DNS
            // error.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                throw new LinkException("网络不可用(" + e.getMessage() + ")");
            }

            throw new LinkException("DNS 错误，无法连接到服务器(" + e.getMessage() + ")");
        } catch (NoRouteToHostException e) {
            throw new LinkException("无法连接到服务器(" + e.getMessage() + ")");
        } catch (SocketException e) {
            throw new LinkException("无法与服务器建立连接(" + e.getMessage() + ")");
        } catch (SocketTimeoutException e) {
            throw new LinkException("连接服务器超时(" + e.getMessage() + ")");
        } catch (Exception e) {
            throw new LinkException("未知错误(" + e.getMessage() + ")");
        }
    }
}
