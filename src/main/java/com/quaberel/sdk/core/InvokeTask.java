/*
 * Runs on the manager's single-thread executor to carry out one request: it waits for a bound
 * service binder, registers the caller's callback under the action, lazily creates the shared
 * reply stub and main-thread handler, then sends the intent. With one executor thread, tasks send
 * in submission order, and a task blocked waiting holds up those behind it. A dead binder during
 * the send asks the service handler to rebind.
 */
package com.quaberel.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.Message;

import com.quaberel.sdk.aidl.IAIDLCallback;
import com.quaberel.sdk.aidl.ICallbackResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class InvokeTask implements Runnable {
    private PushManager manager;
    private ICallbackResult callback;
    private String action;
    private Intent intent;
    private Context context;

    InvokeTask(PushManager manager, ICallbackResult callback, String action, Intent intent, Context context) {
        this.manager = manager;
        this.callback = callback;
        this.action = action;
        this.intent = intent;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            // 等待服务绑定完成
            if (this.manager.service == null) {
                // Double-checked wait; onServiceBound sets service and calls notifyAll under this
                // same lock, so a bind landing between the two checks is not missed.
                synchronized (this.manager.lock) {
                    if (this.manager.service == null) {
                        this.manager.lock.wait();
                    }
                }
            }

            if (this.callback != null) {
                synchronized (PushManager.class) {
                    if (!this.manager.callbacksByAction.containsKey(this.action)) {
                        this.manager.callbacksByAction.put(this.action, new CopyOnWriteArrayList<>());
                    }

                    List<ICallbackResult> callbacks = this.manager.callbacksByAction.get(this.action);
                    // A given callback object is added once per action, so repeated requests with
                    // it do not cause duplicate deliveries.
                    if (!callbacks.contains(this.callback)) {
                        callbacks.add(this.callback);
                    }
                }
            }

            IAIDLCallback receiver = this.manager.callback;
            if (receiver == null) {
                this.manager.handler = new CallbackHandler(this.manager, Looper.getMainLooper());
                this.manager.callback = receiver = new CallbackStub(this.manager);
            }

            // If service is cleared between the wait and the send, the resulting
            // NullPointerException with service now null loops back to wait; one raised while
            // service is still set is rethrown.
            while (true) {
                synchronized (this.manager.lock) {
                    while (this.manager.service == null) {
                        this.manager.lock.wait();
                    }
                }
                try {
                    this.manager.service.sendRequest(this.intent, receiver);
                    break;
                } catch (NullPointerException npe) {
                    if (this.manager.service != null) {
                        throw npe;
                    }
                }
            }
        } catch (Throwable e) {
            if (e instanceof DeadObjectException) {
                Message.obtain(this.manager.handlerHolder.getHandler(), 2, 0, 0, this.context).sendToTarget();
            }

        }

    }
}
