/*
 * Link-process bookkeeping for requests awaiting a server reply. sendMessage clears any old error,
 * fails fast when there is no connection or no content, records the request by packet number,
 * hands it to ConnectionManager and arms a timeout. addMessage matches replies by packet number,
 * and onDisconnected fails everything still waiting. Each outcome, and each pushed CommonMessage,
 * goes back to the main process as a SEND_COMMON_DATA command.
 */
package com.fenvolin.lib.link.store;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.link.LinkConstants;
import com.fenvolin.lib.link.api.ErrorMessages;
import com.fenvolin.lib.link.ipc.IpcClient;
import com.fenvolin.lib.link.message.BindMessage;
import com.fenvolin.lib.link.message.CommonMessage;
import com.fenvolin.lib.link.message.LinkMessage;
import com.fenvolin.lib.link.message.SubscribeMessage;
import com.fenvolin.lib.link.network.ConnectionManager;
import com.fenvolin.lib.link.sender.MessageSender;
import com.fenvolin.lib.link.util.IdGenerator;
import com.fenvolin.lib.link.util.LinkLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 长链接进程中的消息仓库：发出的消息等待服务端响应，收到响应、超时或断开后把结果传回主进程；
 * 服务端推送的数据直接传回主进程
 */
public class MessageStore implements MessageSender {

    /**
     * 10,000 ms, the wait before a pending request is failed with 60006.
     */
    private static final long RESPONSE_TIMEOUT = 10 * 1000L;

    private Context context;
    /**
     * Keyed by packet number. A second request with the same number replaces the first in the map,
     * and the first then gets neither a response nor a timeout failure.
     */
    private Map<Integer, LinkMessage> pendingMessages = new ConcurrentHashMap<>();

    MessageStore(Context context) {
        this.context = context;
    }

    /**
     * 发送主进程传来的消息
     */
    @Override
    public void sendMessage(final LinkMessage message) {
        if (message == null) {
            return;
        }
        // Clearing matters because the message may have come back earlier with an error; otherwise
        // a later success would still reach onFailed in ProcessMessageSender.
        message.setError(0, null);
        ConnectionManager manager = ConnectionManager.getInstance(context);
        if (!manager.isConnected()) {
            fail(message, 60003);
            return;
        }
        if (message instanceof CommonMessage) {
            byte[] content = ((CommonMessage) message).getByteContent();
            // Null or empty content fails with 60001 before anything is recorded, and the return
            // skips the timeout.
            if (content == null || content.length == 0) {
                fail(message, 60001);
                return;
            }
            pendingMessages.put(message.getPacketNum(), message);
            manager.sendCommonMessage((CommonMessage) message);
        } else if (message instanceof BindMessage) {
            pendingMessages.put(message.getPacketNum(), message);
            manager.sendBind((BindMessage) message);
        } else if (message instanceof SubscribeMessage) {
            pendingMessages.put(message.getPacketNum(), message);
            if (((SubscribeMessage) message).isSubscribe()) {
                manager.sendSubscribe((SubscribeMessage) message);
            } else {
                manager.sendUnsubscribe((SubscribeMessage) message);
            }
        }
        // A message of any other type is never recorded, so this timeout finds nothing to remove
        // and no result is sent for it.
        IdGenerator.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // The two-argument remove succeeds only while this exact message is still pending.
                // A request already answered, failed on disconnect, or replaced under the same
                // number is therefore not failed a second time.
                if (pendingMessages.remove(message.getPacketNum(), message)) {
                    fail(message, 60006);
                }
            }
        }, RESPONSE_TIMEOUT);
    }

    /**
     * 收到的消息：推送数据直接传回主进程，响应交给对应的请求
     */
    public void addMessage(LinkMessage message) {
        if (message == null) {
            return;
        }
        // Pushed data has no request to match and is forwarded at once.
        if (message instanceof CommonMessage) {
            deliver(message);
            return;
        }
        // Removing the entry here is what stops the timeout and onDisconnected from failing the
        // request later.
        LinkMessage request = pendingMessages.remove(message.getPacketNum());
        if (request == null) {
            LinkLog.warn("没有找到响应对应的请求: " + message);
            return;
        }
        // Status 0 means success, and a nonzero status becomes the request's error code. For
        // example, a bind response with status 0 but an empty token is turned into 60005.
        int status = 0;
        if (message instanceof BindMessage && request instanceof BindMessage) {
            BindMessage bindMessage = (BindMessage) message;
            ((BindMessage) request).setToken(bindMessage.getToken());
            status = bindMessage.getStatus();
            if (status == 0 && TextUtils.isEmpty(bindMessage.getToken())) {
                status = 60005;
            }
        } else if (message instanceof SubscribeMessage) {
            // Any other response type, such as an AckMessage, leaves status at 0 and counts as
            // success.
            status = ((SubscribeMessage) message).getStatus();
        }
        if (status != 0) {
            fail(request, status);
        } else {
            // Delivered without setError, so the request still carries the 0 set at send time.
            deliver(request);
        }
    }

    public void onConnected() {
        LinkLog.debug("链接建立，待响应消息个数: " + pendingMessages.size());
    }

    /**
     * 链接断开，等待响应的消息都回调失败
     */
    public void onDisconnected() {
        for (LinkMessage message : pendingMessages.values()) {
            // Removing while iterating a ConcurrentHashMap is allowed, and the two-argument remove
            // skips entries a timeout or response took in the meantime.
            if (pendingMessages.remove(message.getPacketNum(), message)) {
                fail(message, 60003);
            }
        }
    }

    private void fail(LinkMessage message, int errorCode) {
        message.setError(errorCode, ErrorMessages.getErrorMessage(errorCode));
        deliver(message);
    }

    private void deliver(LinkMessage message) {
        // The result of sendCommand is not checked; when no peer is bound, IpcClient only logs a
        // warning.
        IpcClient.getInstance(context).sendCommand(LinkConstants.IPCCommand.SEND_COMMON_DATA, message);
    }
}
