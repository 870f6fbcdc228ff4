/*
 * Serializes binding work on the manager's handler thread. What 1 publishes a newly connected
 * binder; what 2 binds the service, first dropping the current connection when arg1 is 0.
 */
package com.quaberel.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

final class ServiceHandler extends Handler {
    private PushManager.HandlerHolder holder;
    private PushManager manager;

    ServiceHandler(PushManager.HandlerHolder holder, Looper looper, PushManager manager) {
        super(looper);
        this.holder = holder;
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 1:
                    if (this.manager.onServiceBound((IBinder) msg.obj)) {
                        // Once a binder is published, queued rebind and connected messages are
                        // stale, so they are removed.
                        removeMessages(2);
                        removeMessages(1);
                    }
                    break;
                case 2:
                    Context context = (Context) msg.obj;
                    // arg1 为 0 时丢弃旧连接并重新绑定
                    boolean rebind = msg.arg1 == 0;
                    // For a rebind, unlinks the death recipient before clearing service so the old
                    // binder's death posts no further messages.
                    if (rebind && this.manager.service != null) {
                        try {
                            this.manager.service.getBinder().unlinkToDeath(this.manager.deathRecipient, 0);
                        } catch (Throwable ignored) {
                        }

                        this.manager.service = null;
                        this.manager.bound = false;
                    }

                    if (!this.manager.bound) {
                        Intent intent = new Intent();
                        // The type field carries the caller's package name.
                        intent.setType(context.getPackageName());
                        intent.setClassName(PushManager.servicePackage, PushManager.serviceClass);
                        // A false return leaves bound unset, so the next what-2 message tries
                        // again.
                        this.manager.bound = context.bindService(intent, this.manager.connection, Context.BIND_AUTO_CREATE);
                    }
            }
        } catch (Throwable ignored) {
        }
    }
}
