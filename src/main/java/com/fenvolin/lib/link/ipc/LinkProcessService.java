/*
 * Service hosting the link process. On creation it goes foreground through KeepLiveService and
 * starts a ServiceMonitor, which is stopped on destroy. Binding returns a Stub whose calls read
 * ConnectionManager or exchange Messengers with the link-process IpcClient.
 */
package com.fenvolin.lib.link.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import com.fenvolin.lib.link.keeplive.KeepLiveService;
import com.fenvolin.lib.link.network.ConnectionManager;

/**
 * 长链接进程的服务：保活、记录存活时长，并把跨进程接口交给绑定它的主进程。
 * 主进程绑定成功后发来 PROCESS_BIND_SUCCESS，由长链接进程建立链接
 */
public class LinkProcessService extends Service {

    private ServiceMonitor monitor;

    private final ILinkProcessService.Stub binder = new ILinkProcessService.Stub() {
        @Override
        public boolean isConnected() {
            return ConnectionManager.getInstance(getApplicationContext()).isConnected();
        }

        @Override
        public Messenger getSender() {
            return IpcClient.getInstance(getApplicationContext()).receiver;
        }

        @Override
        public void setReceiver(Messenger receiver) {
            // Stores the caller's Messenger as the link-process peer; a later call replaces it,
            // and null makes sendCommand return false.
            IpcClient.getInstance(getApplicationContext()).remoteSender = receiver;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        KeepLiveService.setForeground(this);
        monitor = new ServiceMonitor(this);
        monitor.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, without
        // redelivering the intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        monitor.stop();
        super.onDestroy();
    }
}
