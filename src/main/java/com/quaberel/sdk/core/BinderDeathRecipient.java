/*
 * Turns the death of the push service's binder into a what-2, arg1-0 message on the service
 * handler thread, which drops the dead connection and binds again.
 */
package com.quaberel.sdk.core;

import android.os.IBinder;
import android.os.Message;

final class BinderDeathRecipient implements IBinder.DeathRecipient {
    private PushManager manager;

    BinderDeathRecipient(PushManager manager) {
        this.manager = manager;
    }

    @Override
    public final void binderDied() {
        Message.obtain(this.manager.handlerHolder.getHandler(), 2, 0, 0, PushManager.appContext).sendToTarget();
    }
}
