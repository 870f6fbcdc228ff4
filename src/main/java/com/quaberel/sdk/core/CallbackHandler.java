/*
 * Runs on the main looper and hands each reply from the push service to every callback registered
 * under its translated action, then empties the list for one-shot actions.
 */
package com.quaberel.sdk.core;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quaberel.sdk.aidl.ICallbackResult;

import java.util.List;

final class CallbackHandler extends Handler {
    private PushManager manager;

    CallbackHandler(PushManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        Intent intent = (Intent) msg.obj;
        String action = msg.getData().getString("action");
        // Locks on PushManager.class, the same monitor InvokeTask holds while adding callbacks, so
        // registration and delivery never interleave.
        synchronized (PushManager.class) {
            List<ICallbackResult> callbacks = this.manager.callbacksByAction.get(action);
            if (callbacks == null) {
                return;
            }

            for (ICallbackResult callback : callbacks) {
                try {
                    // A throwing callback is swallowed so the rest of the list still gets the
                    // reply.
                    callback.onResult(PushManager.appContext, intent);
                } catch (Throwable ignored) {
                }
            }

            // 非持续监听的 action 回调只触发一次
            if (!PushManager.pushActions.contains(action)) {
                callbacks.clear();
            }
        }
    }
}
