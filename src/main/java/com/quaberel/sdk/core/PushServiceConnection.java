/*
 * Forwards binding events to the service handler thread: a connected binder as what 1, and a
 * disconnect as what 2 with arg1 0, which discards the old connection and binds again.
 */
package com.quaberel.sdk.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;

final class PushServiceConnection implements ServiceConnection {
    private PushManager manager;

    PushServiceConnection(PushManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Message.obtain(this.manager.handlerHolder.getHandler(), 1, service).sendToTarget();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Message.obtain(this.manager.handlerHolder.getHandler(), 2, 0, 0, PushManager.appContext).sendToTarget();
    }
}
