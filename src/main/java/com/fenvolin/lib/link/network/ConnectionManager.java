/*
 * Singleton that drives a long-lived connection from within the dedicated link process. connect()
 * first checks that the current process is the link process, then hands connection setup to
 * SessionManager. SessionManager's side then reports back through startConnect and the on*
 * callbacks. Each callback sets or clears the shared connection field, forwards an IPC command
 * through ipcClient and updates the message store's connected state. Outgoing messages become
 * packets through PacketFactory and all go through sendPacket, where any failure leads to
 * onConnectError and a scheduled reconnect. Incoming messages are acknowledged and then added to
 * messageStore.
 */
package com.fenvolin.lib.link.network;

import android.content.Context;

import com.fenvolin.lib.link.LinkConstants;
import com.fenvolin.lib.link.LinkException;
import com.fenvolin.lib.link.store.MessageStore;
import com.fenvolin.lib.link.store.MessageStoreFactory;
import com.fenvolin.lib.link.util.IdGenerator;
import com.fenvolin.lib.link.util.LinkLog;
import com.fenvolin.wdutils.AppUtils;
import com.fenvolin.lib.link.ipc.IpcClient;
import com.fenvolin.lib.link.message.AckMessage;
import com.fenvolin.lib.link.message.BindMessage;
import com.fenvolin.lib.link.message.CMDMessage;
import com.fenvolin.lib.link.message.CommonMessage;
import com.fenvolin.lib.link.message.SubscribeMessage;
import com.fenvolin.lib.link.network.connect.ReconnectManager;
import com.fenvolin.lib.link.network.connect.SessionManager;
import com.fenvolin.lib.link.network.connection.AbstractConnection;
import com.fenvolin.lib.link.network.host.ServerAddress;
import com.fenvolin.lib.link.network.packet.Packet;
import com.fenvolin.lib.link.network.packet.PacketFactory;
import com.fenvolin.lib.link.network.heartbeat.HeartBeatManager;

import java.util.List;

/**
 * 管理长连接
 */
public class ConnectionManager {

    private IpcClient ipcClient;
    private SessionManager connector;
    private AbstractConnection connection;

    private Context context;
    private MessageStore messageStore;

    private static volatile ConnectionManager instance;
    private static Object lock = new Object();

    private String token;
    private int keyType;

    /**
     * messageStore is fetched once here, while the callbacks below ask MessageStoreFactory again
     * for the same context each time.
     */
    private ConnectionManager(Context context) {
        this.context = context;
        messageStore = MessageStoreFactory.getInstance(context);
    }

    /**
     * Double-checked locking; the first caller's Context is kept for good and later callers'
     * contexts are ignored. The instance field is volatile.
     */
    public static ConnectionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConnectionManager(context);
                }
            }
        }
        return instance;
    }

    public void connect() {
        LinkLog.debug("开始初始化长链接的建立");
        String currentProcess = AppUtils.getProcessName(context);
        // When called from any other process this only logs and returns, leaving keyType,
        // ipcClient and connector untouched.
        if (!currentProcess.equals(IdGenerator.getLinkProcessName(context))) {
            LinkLog.warn("长连接初始化操作只有在长连接进程中才能进行");
            return;
        }
        // keyType is re-read on every call that passes the process check, before the
        // already-connected early return, so getKeyType reflects the latest stored value.
        keyType = IdGenerator.getPrefs(context).getInt("link_key_type", 0);

        if (connector != null && connector.isConnected()) {
            LinkLog.warn("长链接已经建立，直接返回");
            return;
        }

        // ipcClient is only assigned here, so notifyIpc silently does nothing until connect() has
        // run past both checks.
        ipcClient = IpcClient.getInstance(context);
        connector = SessionManager.getInstance(context);
        connector.connect();
    }

    public void reconnect() {
        // When connected, resumeConnection re-reports the existing connection rather than opening
        // a new one.
        if (isConnected()) {
            resumeConnection();
        } else {
            connect();
        }
    }

    public void scheduleHeartbeat(boolean immediately) {
        // Any pending reconnect is cancelled first, so only the one scheduled below stays queued;
        // immediately=true requests a reconnect after 0 ms instead of the manager's own schedule.
        cancelHeartbeat();
        if (immediately) {
            ReconnectManager.getInstance(context).reconnectAfter(0L);
        } else {
            ReconnectManager.getInstance(context).scheduleReconnect();
        }
    }

    public void pauseHeartbeat() {
        ReconnectManager.getInstance(context).pause();
    }

    public void cancelHeartbeat() {
        ReconnectManager.getInstance(context).cancelReconnect();

    }

    public boolean isConnected() {
        // This reflects connector state, not the connection field, and is false before connect()
        // has created a connector.
        return connector == null ? false : connector.isConnected();
    }

    public void sendCommonMessage(CommonMessage commonMessage) {
        sendPacket(PacketFactory.createDataPacket(commonMessage));
    }

    /**
     * The ack carries the packet number of the received message it confirms.
     */
    private void sendAck(int packetNum) {
        sendPacket(PacketFactory.createAckPacket(packetNum));
    }

    public void sendBind(BindMessage bindMessage) {
        sendPacket(PacketFactory.createBindPacket(context, bindMessage));
    }

    public void sendHeartbeat() {
        sendPacket(PacketFactory.createPingPacket());
    }

    public void sendSubscribe(SubscribeMessage message) {
        sendPacket(PacketFactory.createSubscribePacket(context, message));
    }

    public void sendUnsubscribe(SubscribeMessage message) {
        sendPacket(PacketFactory.createUnsubscribePacket(context, message));
    }

    public void sendCmd(CMDMessage message) {
        sendPacket(PacketFactory.createCommandPacket(message));
    }

    private void sendPacket(final Packet packet) {
        IdGenerator.runOnWorker(new Runnable() {
            @Override
            public void run() {
                // The connection check happens when the queued runnable runs, not at call time,
                // and every failure path ends in onConnectError, which clears connection and
                // schedules a reconnect.
                if (!isConnected()) {
                    onConnectError(new LinkException.NotConnectedException());
                    return;
                }
                try {
                    LinkLog.debug("发送数据包: " + packet.toString());
                    connection.send(packet);
                } catch (LinkException.NotConnectedException e) {
                    LinkLog.error("发送数据包失败，未连接，开始重连", e);
                    onConnectError(e);
                } catch (Exception e) {
                    LinkLog.error("发送数据包失败 ", e);
                    onConnectError(e);
                }
            }
        });
    }

    public void closeConnection() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    private void notifyIpc(final LinkConstants.IPCCommand command) {
        if (ipcClient != null) {
            ipcClient.sendCommand(command);
        }
    }

    //---------------------------------------------------
    // 长连接建立过程中的回调接口
    // 1.建立连接成功
    // 2.连接断开
    // 3.连接发生错误（可能由于网络，可能由于内部数据异常）
    //---------------------------------------------------
    public void startConnect() {
        // connection is cleared before the IPC notice so getCurrentServer returns null while a new
        // attempt is under way.
        connection = null;
        notifyIpc(LinkConstants.IPCCommand.START_CONNECT);

    }

    public void resumeConnection() {
        //如果连接已经建立完成，则只需要将当前已经建立的连接信息传回给主进程就可以了
        if (isConnected()) {
            // Replays the success callback with the current connection, which re-sends
            // CONNECT_SUCCESS and cancels any pending reconnect.
            onConnectSuccess(connection);
        } else {
            scheduleHeartbeat(true);
        }
    }

    public void onConnectSuccess(AbstractConnection abstractConnectionNew) {
        LinkLog.info("长链接建立成功，通过 IPC 回调到主进程");
        //连接建立成功后，需要立刻发送命令通知到业务进程
        connection = abstractConnectionNew;
        notifyIpc(LinkConstants.IPCCommand.CONNECT_SUCCESS);
        //连接建立成功后，需要执行一些连接成功的成功后触发的操作
        cancelHeartbeat();
        MessageStoreFactory.getInstance(context).onConnected();
    }

    public void onConnectClosed() {
        LinkLog.info("链接关闭");
        connection = null;
        notifyIpc(LinkConstants.IPCCommand.CONNECT_CLOSED);

        // Unlike onConnectError, a normal close schedules no reconnect; it only stops the
        // heartbeat and marks the store disconnected.
        HeartBeatManager.getInstance().stop();
        MessageStoreFactory.getInstance(context).onDisconnected();
    }

    public void onConnectError(Exception e) {
        LinkLog.info("链接失败，并重新连接");
        connection = null;
        notifyIpc(LinkConstants.IPCCommand.CONNECT_ERROR_WITH_RECONNECT);
        // A delayed reconnect is scheduled rather than an immediate one, and the heartbeat is
        // stopped only after scheduling.
        scheduleHeartbeat(false);
        HeartBeatManager.getInstance().stop();
        MessageStoreFactory.getInstance(context).onDisconnected();

    }

    public void onConnectFail() {
        LinkLog.debug("链接建立失败");
        connection = null;
        // A failed setup neither schedules a reconnect nor stops HeartBeatManager; it only clears
        // state and notifies.
        notifyIpc(LinkConstants.IPCCommand.CONNECT_FAIL);

        MessageStoreFactory.getInstance(context).onDisconnected();

    }

    //---------------------------------------------------
    // 处理消息
    //---------------------------------------------------
    public void handleCommonMessage(CommonMessage commonMessage) {
        if (commonMessage == null) {
            return;
        }
        // The ack goes out before storing, and a null message is ignored without any ack.
        sendAck(commonMessage.getPacketNum());
        messageStore.addMessage(commonMessage);
    }

    public void handleMessageList(int packetNum, List<CommonMessage> list) {
        // list must not be null; an empty batch gets no ack, and one ack with the batch packet
        // number covers every message in it.
        if (list.isEmpty()) {
            return;
        }
        sendAck(packetNum);
        for (CommonMessage commonMessage : list) {
            messageStore.addMessage(commonMessage);
        }
    }

    public void handleAck(AckMessage ackMessage) {
        messageStore.addMessage(ackMessage);
    }

    public void handleBind(BindMessage bindMessage) {
        // Only the token from the most recent bind is kept; getToken returns null until a bind
        // arrives.
        token = bindMessage.getToken();
        messageStore.addMessage(bindMessage);
    }

    public void handleSubscribe(SubscribeMessage subscribeMessage) {
        messageStore.addMessage(subscribeMessage);
    }

    public String getToken() {
        return token;
    }

    public int getKeyType() {
        return keyType;
    }

    public ServerAddress getCurrentServer() {
        // Returns null whenever no connection is set, such as after close, error, failure or
        // startConnect.
        if (connection != null) {
            return connection.getConnectInfo();
        }
        return null;
    }
}
