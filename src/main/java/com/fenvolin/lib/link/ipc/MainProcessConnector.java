/*
 * Binds the main process to LinkProcessService over AIDL and relays link state between the two
 * processes. bindLinkProcess starts and binds the service. The ServiceConnection stores the remote
 * interface and reports bind or unbind through the inherited callback. onRemoteBound then fetches
 * the remote sender, registers the local receiver and sends PROCESS_BIND_SUCCESS. Commands coming
 * back enter dispatchCommand, which either forwards data through ProcessMessageSender or hands a
 * static notify method to IdGenerator.runOnMainThread to reach every registered LinkStateListener.
 * remoteService is the shared state: it is null until connected and is cleared again on
 * disconnect.
 */
package com.fenvolin.lib.link.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.fenvolin.lib.link.LinkConstants;
import com.fenvolin.lib.link.api.LinkHelper;
import com.fenvolin.lib.link.api.LinkStateListener;
import com.fenvolin.lib.link.message.LinkMessage;
import com.fenvolin.lib.link.sender.MessageSender;
import com.fenvolin.lib.link.sender.ProcessMessageSender;
import com.fenvolin.lib.link.util.IdGenerator;
import com.fenvolin.lib.link.util.LinkLog;
import com.fenvolin.wdutils.AppUtils;

import java.util.List;

public class MainProcessConnector extends IpcClient {

    private static MainProcessConnector instance = null;
    /**
     * Null until onServiceConnected obtains an interface and again after onServiceDisconnected;
     * checkConnection and bindLinkProcess both read it to decide what to do.
     */
    private ILinkProcessService remoteService = null;
    private LinkHelper linkHelper = LinkHelper.getInstance();

    private MainProcessConnector(Context cxt) {
        super(cxt);
    }

    /**
     * Creates the instance on the first call while holding the class lock; every later call
     * returns that same object and ignores the context it passes.
     */
    public static MainProcessConnector getInstance(Context cxt) {
        synchronized (MainProcessConnector.class) {
            if (instance == null) {
                synchronized (MainProcessConnector.class) {
                    if (instance == null) {
                        instance = new MainProcessConnector(cxt);
                    }
                }
            }
            return instance;
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes checkConnection report false and keeps bindLinkProcess
            // from trying to unbind a binding that is already gone.
            remoteService = null;
            callback.onServiceUnbound();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The generated asInterface returns null for a null binder, so onServiceBound is
            // reported only when a usable interface was obtained.
            remoteService = ILinkProcessService.Stub.asInterface(service);
            if (remoteService != null) {
                callback.onServiceBound();
            }
        }
    };

    @Override
    public synchronized void bindLinkProcess() {
        // Returns without binding in any process that AppUtils does not judge to be the main one.
        if (!AppUtils.isMainProcess(context)) {
            LinkLog.debug("只有主进程可以绑定长链接进程: " + AppUtils.getProcessName(context));
            return;
        }

        LinkLog.debug("主进程开始绑定长链接进程: " + AppUtils.getProcessName(context));
        Intent intent = new Intent(context, LinkProcessService.class);
        // The service is started before binding only when it is not already running.
        if (!IdGenerator.isServiceRunning(context,LinkProcessService.class.getName())) {
            IdGenerator.startServiceSafely(context, intent);
        }
        // An existing binding is released first so the same serviceConnection is not bound twice.
        if (remoteService != null) {
            IdGenerator.unbindServiceSafely(context, serviceConnection);
        }
        IdGenerator.bindServiceSafely(context, intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public boolean checkConnection() {
        // With no remote interface the link counts as down, and onServiceUnbound is reported again
        // on every such poll.
        if(remoteService==null) {
            callback.onServiceUnbound();
            return false;
        }
        // A RemoteException or any other failure in the cross-process call is logged, reported as
        // unbound and turned into false.
        try {
            return remoteService.isConnected();
        } catch(RemoteException re){
            LinkLog.error("request is connect error ",re);
            callback.onServiceUnbound();
        } catch(Exception e){
            LinkLog.error("request is connect error ",e);
            callback.onServiceUnbound();
        }
        return false;
    }

    @Override
    protected void onRemoteBound() {
        // Needs remoteService to be set, so it depends on onServiceConnected having run first. If
        // a remote call throws RemoteException, the later steps are skipped and
        // PROCESS_BIND_SUCCESS is not sent.
        try {
            LinkLog.debug("主进程绑定成功");
            remoteSender = remoteService.getSender();
            remoteService.setReceiver(receiver);
            sendCommand(LinkConstants.IPCCommand.PROCESS_BIND_SUCCESS);
            LinkLog.debug("主进程发送连接成功命令 'BIND_SUCCESS' 到链接进程");
        } catch (RemoteException e) {
            LinkLog.debug("主进程通讯器绑定错误 :",e);
        }
    }

    @Override
    public void dispatchCommand(LinkConstants.IPCCommand command, LinkMessage obj) {
        LinkLog.debug("主进程收到命令: " + command);
        // Each link state command maps to one listener callback, not always the one its name
        // suggests: START_CONNECT to onInit, CONNECT_SUCCESS to onConnected, CONNECT_CLOSED to
        // onReset, CONNECT_ERROR_WITH_RECONNECT to onBound, CONNECT_FAIL to onDisconnected. Other
        // commands are dropped.
        switch (command) {
            case START_CONNECT:
                onStartConnect();
                break;
            case CONNECT_SUCCESS:
                onConnectSuccess();
                break;
            case CONNECT_CLOSED:
                onConnectClosed();
                break;
            case CONNECT_ERROR_WITH_RECONNECT:
                onConnectErrorWithReconnect();
                break;
            case CONNECT_FAIL:
                onConnectFail();
                break;
            case SEND_COMMON_DATA://主进程发送数据到长链接
                // obj is read only for this command; it is passed on through the shared
                // ProcessMessageSender.
                ProcessMessageSender.getInstance(context).sendMessage(obj);
                break;
            default:
                break;
        }
    }

    @Override
    public void notifyConnectClosedFromRemote() {
        // Sends CONNECT_CLOSED across the IPC channel so the other process learns the link closed.
        sendCommand(LinkConstants.IPCCommand.CONNECT_CLOSED);
    }

    @Override
    public MessageSender getMessageSender() {
        return ProcessMessageSender.getInstance(context);
    }

    public void onStartConnect() {
        IdGenerator.runOnMainThread(MainProcessConnector::notifyStartConnect);
    }

    /**
     * Static, so it reads the listener list from LinkHelper when it runs rather than through the
     * linkHelper field. Each public on method here pairs with one such notify method.
     */
    private static void notifyStartConnect() {
        List<LinkStateListener> listeners = LinkHelper.getInstance().getListeners();
        if(listeners.isEmpty()){
            return;
        }
        for(LinkStateListener listener:listeners){
            listener.onInit();
        }
    }

    public void onConnectSuccess() {
        IdGenerator.runOnMainThread(MainProcessConnector::notifyConnectSuccess);
    }

    private static void notifyConnectSuccess() {
        // restoreBinding runs before the empty check, so it happens on every successful connect
        // even when no listeners are registered.
        LinkHelper.getInstance().restoreBinding();
        List<LinkStateListener> listeners = LinkHelper.getInstance().getListeners();
        if(listeners.isEmpty()){
            return;
        }
        for(LinkStateListener listener:listeners){
            listener.onConnected();
        }
    }

    public void onConnectClosed() {
        IdGenerator.runOnMainThread(MainProcessConnector::notifyConnectClosed);
    }

    private static void notifyConnectClosed() {
        List<LinkStateListener> listeners = LinkHelper.getInstance().getListeners();
        if(listeners.isEmpty()){
            return;
        }
        for(LinkStateListener listener:listeners){
            listener.onReset();
        }
    }

    public void onConnectErrorWithReconnect(){
        IdGenerator.runOnMainThread(MainProcessConnector::notifyConnectErrorWithReconnect);
    }

    private static void notifyConnectErrorWithReconnect(){
        List<LinkStateListener> listeners = LinkHelper.getInstance().getListeners();
        if(listeners.isEmpty()){
            return;
        }
        for(LinkStateListener listener:listeners){
            listener.onBound();
        }
    }

    public void onConnectFail() {
        IdGenerator.runOnMainThread(MainProcessConnector::notifyConnectFail);
    }

    private static void notifyConnectFail() {
        List<LinkStateListener> listeners = LinkHelper.getInstance().getListeners();
        if(listeners.isEmpty()){
            return;
        }
        for(LinkStateListener listener:listeners){
            listener.onDisconnected();
        }
    }
}
