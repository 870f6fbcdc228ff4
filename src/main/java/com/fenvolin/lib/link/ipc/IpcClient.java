/*
 * Shared base for one end of the main/link-process channel. An outgoing command becomes a Message
 * whose what field is the command ordinal and whose data Bundle carries the LinkMessage. An
 * incoming command arrives on the main-thread receiver Handler, is decoded the same way, and goes
 * to the subclass's dispatchCommand. remoteSender is set from outside this class once the peer
 * Messenger is known, and is cleared when a send fails.
 */
package com.fenvolin.lib.link.ipc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.fenvolin.lib.link.LinkConstants;
import com.fenvolin.lib.link.message.LinkMessage;
import com.fenvolin.lib.link.sender.MessageSender;
import com.fenvolin.lib.link.util.LinkLog;

/**
 * 进程间通讯的一端：命令和消息通过对端的 Messenger 发出，收到的命令交给 dispatchCommand
 */
public abstract class IpcClient implements LinkConnection {

    private static final String KEY_MESSAGE = "link_message";

    protected Context context;
    /** 对端进程的接收器 */
    protected volatile Messenger remoteSender;
    /** 本进程的接收器，交给对端进程 */
    protected final Messenger receiver = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // The class loader must be set before getSerializable, so that LinkMessage subclasses
            // resolve when the Bundle is unparcelled.
            data.setClassLoader(LinkMessage.class.getClassLoader());
            // The ordinal lookup requires both ends to share the same enum order; a what value
            // outside the range throws.
            dispatchCommand(LinkConstants.IPCCommand.values()[msg.what], (LinkMessage) data.getSerializable(KEY_MESSAGE));
        }
    });
    protected final ServiceCallback callback = new ServiceCallback();

    protected IpcClient(Context context) {
        this.context = context;
    }

    /**
     * 长链接进程一端
     */
    public static IpcClient getInstance(Context context) {
        // Returns the link-process side whichever process calls it.
        return LinkProcessConnector.getInstance(context);
    }

    @Override
    public void connect() {
        bindLinkProcess();
    }

    @Override
    public void disconnect() {
        notifyConnectClosedFromRemote();
    }

    @Override
    public boolean isConnected() {
        return checkConnection();
    }

    public boolean sendCommand(LinkConstants.IPCCommand command) {
        return sendCommand(command, null);
    }

    /**
     * @return 对端未绑定或已断开时返回 false
     */
    public boolean sendCommand(LinkConstants.IPCCommand command, LinkMessage message) {
        // Reading the volatile field once keeps the null check and the send on the same Messenger,
        // even if another thread clears the field in between.
        Messenger sender = remoteSender;
        if (sender == null) {
            LinkLog.warn("对端进程未绑定，不能发送命令: " + command);
            return false;
        }
        // A null message still stores null under the key, and the receiver reads it back as null.
        Message msg = Message.obtain(null, command.ordinal());
        msg.getData().putSerializable(KEY_MESSAGE, message);
        try {
            sender.send(msg);
            return true;
        } catch (RemoteException e) {
            LinkLog.error("发送命令失败: " + command, e);
            // A RemoteException is treated as the peer being gone: the Messenger is dropped, and
            // later sends return false until a new one is set.
            callback.onServiceUnbound();
            return false;
        }
    }

    public abstract void bindLinkProcess();

    public abstract boolean checkConnection();

    protected abstract void onRemoteBound();

    public abstract void dispatchCommand(LinkConstants.IPCCommand command, LinkMessage obj);

    public abstract void notifyConnectClosedFromRemote();

    public abstract MessageSender getMessageSender();

    protected class ServiceCallback {

        public void onServiceBound() {
            onRemoteBound();
        }

        public void onServiceUnbound() {
            remoteSender = null;
        }
    }
}
