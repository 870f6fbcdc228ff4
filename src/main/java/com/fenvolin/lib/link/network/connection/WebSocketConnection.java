/*
 * WebSocket connection built on OkHttp: doConnect starts the handshake and returns at once. The
 * connected flag turns true only when the listener's onOpen runs, so isConnected stays false until
 * the server accepts. Binary frames go to a WebSocketPacketReader and outgoing packets to a
 * WebSocketPacketWriter, both created in doConnect. The listener's close and failure callbacks
 * clear the flags and tell the ConnectionListener whether the drop counts as an error or a normal
 * disconnect.
 */
package com.fenvolin.lib.link.network.connection;

import android.content.Context;

import com.fenvolin.lib.link.LinkException;
import com.fenvolin.lib.link.util.LinkLog;
import com.fenvolin.lib.link.util.NetworkUtils;
import com.fenvolin.lib.link.network.host.ServerAddress;
import com.fenvolin.lib.link.network.packet.Packet;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketConnection extends AbstractConnection {

    private boolean connected = false;
    private volatile boolean closed = false;

    private OkHttpClient client;
    protected WebSocket webSocket;
    private WebSocketPacketReader receiver;
    private WebSocketPacketWriter sender;
    private ConnectionListener listener;

    public WebSocketConnection(Context context, ServerAddress connectInfo, ConnectionListener listener) {
        super(context, connectInfo);
        this.listener = listener;
    }

    @Override
    protected void doConnect() throws LinkException {
        openWebSocket();

        // The writer exists right after this, but send still throws NotConnectedException until
        // onOpen sets connected.
        if (receiver == null || sender == null) {
            sender = new WebSocketPacketWriter(this);
            receiver = new WebSocketPacketReader(this);
        }
    }

    @Override
    protected void doSend(Packet packet) {
        sender.enqueue(packet);
    }

    @Override
    public boolean isConnected() {
        return connected && !isClosed();
    }

    /**
     * 长链是否已经断开
     *
     * @return 是否已断开
     */
    protected boolean isClosed() {
        return closed;
    }

    private void openWebSocket() {
        LinkLog.debug("WebSocket 开始初始化");
        // Each call builds a new client with 5 s read and write timeouts and a 10 s connect
        // timeout, and cancels any previous socket before replacing it.
        client = new OkHttpClient.Builder()
                .writeTimeout(5L, TimeUnit.SECONDS)
                .readTimeout(5L, TimeUnit.SECONDS)
                .connectTimeout(10L, TimeUnit.SECONDS)
                .build();
        if (webSocket != null) {
            webSocket.cancel();
        }
        // getHost() is used as the whole request URL, so the address must hold a full URL with its
        // scheme rather than a bare host name.
        Request request = new Request.Builder()
                .url(getHost())
                .build();

        WebSocketEventListener webSocketEventListener = new WebSocketEventListener();
        webSocket = client.newWebSocket(request, webSocketEventListener);

        closed = false;
        LinkLog.debug("WebSocket 初始化完毕，等待链接回调");
    }

    /**
     * Same once-only guard as in the TCP connection: only the first caller, while a helper is
     * still running, disconnects and reports the error.
     */
    protected synchronized void shutdownOnError(Exception e) {
        if ((receiver != null && !receiver.isStopped()) || (sender != null && !sender.isStopped())) {
            doDisconnect();
            // 能调用到此处，说明连接还存在，现在接收到异常状态，需要进行回调，进行重连
            handleError(e);
        }
    }

    @Override
    protected void doDisconnect() {
        if (receiver != null) {
            receiver.stop();

            receiver = null;
        }
        if (sender != null) {
            sender.stop();
            sender = null;
        }
        // The flags are cleared before the close is sent, so close callbacks that follow see
        // connected as false and report onDisconnected rather than onError.
        this.closed = true;
        this.connected = false;

        if (webSocket != null) {
            // 4000 lies in the range of close codes the WebSocket standard leaves to applications.
            webSocket.close(4000, "主动关闭长链接");
            webSocket = null;
        }
    }

    public class WebSocketEventListener extends WebSocketListener {
        private boolean closingNotified = false;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            connected = true;
            LinkLog.error("WebSocket 链接成功: " + response);

            listener.onConnected();
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            LinkLog.error("WebSocket 收到消息 - text: " + text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
            // Reading the field once into a local keeps a concurrent doDisconnect from nulling it
            // between the check and the call; frames that arrive with no receiver are dropped.
            WebSocketPacketReader currentReceiver = receiver;
            if (currentReceiver != null) {
                currentReceiver.enqueue(bytes);
            }
            LinkLog.error("WebSocket 收到消息 - bytes: " + bytes);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);

            closingNotified = true;
            // A drop counts as an error only when the socket had opened and the device still has a
            // network. Otherwise, for example a close after a local doDisconnect or with the
            // network gone, it is reported as a normal disconnect.
            if (connected && NetworkUtils.isNetworkAvailable(context)) {
                listener.onError(new LinkException.WSSocketException());
            } else {
                listener.onDisconnected();
            }

            closed = true;
            connected = false;
            LinkLog.debug("WebSocket 关闭中 - code: " + code + ", reason: " + reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);

            // closingNotified prevents a second notification for the same closure when onClosing
            // has already run.
            if (closingNotified) {
                // onClosing 已经回调过，此处不再重复通知
            } else if (connected && NetworkUtils.isNetworkAvailable(context)) {
                listener.onError(new LinkException.WSSocketException());
            } else {
                listener.onDisconnected();
            }

            closed = true;
            connected = false;
            LinkLog.debug("WebSocket 关闭 - code: " + code + ", reason: " + reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            LinkLog.debug("WebSocket 链接失败: " + response, t);

            // A handshake that never succeeds leaves connected false, so a failed connect attempt
            // is reported through onDisconnected, not onError.
            if (connected && NetworkUtils.isNetworkAvailable(context)) {
                listener.onError(new LinkException.WSSocketException());
            } else {
                listener.onDisconnected();
            }

            closed = true;
            connected = false;
        }
    }
}
