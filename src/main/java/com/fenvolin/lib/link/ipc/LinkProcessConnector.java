/*
 * Link-process singleton end of the IPC channel. It binds nothing itself; the peer Messenger
 * arrives through the service's setReceiver. Incoming commands drive ConnectionManager or hand a
 * message on for sending, and isConnected reports ConnectionManager's state directly.
 */
package com.fenvolin.lib.link.ipc;

import android.content.Context;

import com.fenvolin.lib.link.LinkConstants;
import com.fenvolin.lib.link.message.LinkMessage;
import com.fenvolin.lib.link.network.ConnectionManager;
import com.fenvolin.lib.link.sender.MessageSender;
import com.fenvolin.lib.link.store.MessageStoreFactory;
import com.fenvolin.lib.link.util.LinkLog;

/**
 * 长链接进程一端：执行主进程的命令，把链接状态和消息传回主进程
 */
class LinkProcessConnector extends IpcClient {

    private static LinkProcessConnector instance;

    private LinkProcessConnector(Context context) {
        super(context);
    }

    public static synchronized LinkProcessConnector getInstance(Context context) {
        if (instance == null) {
            instance = new LinkProcessConnector(context);
        }
        return instance;
    }

    @Override
    public void bindLinkProcess() {
        // 由主进程绑定长链接进程
    }

    @Override
    public boolean checkConnection() {
        return ConnectionManager.getInstance(context).isConnected();
    }

    @Override
    protected void onRemoteBound() {
    }

    @Override
    public void dispatchCommand(LinkConstants.IPCCommand command, LinkMessage obj) {
        LinkLog.debug("长链接进程收到命令: " + command);
        switch (command) {
            case PROCESS_BIND_SUCCESS:
                // Each PROCESS_BIND_SUCCESS triggers reconnect, so the link is re-established
                // whenever the main process reports a bind.
                ConnectionManager.getInstance(context).reconnect();
                break;
            case CONNECT_CLOSED:
                // The heartbeat is cancelled before the connection is closed.
                ConnectionManager.getInstance(context).cancelHeartbeat();
                ConnectionManager.getInstance(context).closeConnection();
                break;
            case SEND_COMMON_DATA:
                getMessageSender().sendMessage(obj);
                break;
            // Other commands, START_CONNECT among them, are ignored in this process.
            default:
                break;
        }
    }

    @Override
    public void notifyConnectClosedFromRemote() {
        // IpcClient.disconnect lands here, so disconnecting on this side only tells the peer that
        // the link closed.
        sendCommand(LinkConstants.IPCCommand.CONNECT_CLOSED);
    }

    @Override
    public MessageSender getMessageSender() {
        // Messages from the main process go to whatever MessageStoreFactory returns for this
        // context.
        return MessageStoreFactory.getInstance(context);
    }
}
