/*
 * Receives replies from the push service over binder, maps the short name in the reply's "action"
 * extra to the longer key that callbacks are registered under, and posts the intent to the
 * manager's main-thread handler. The binder thread does no callback work itself; CallbackHandler
 * does the dispatch.
 */
package com.quaberel.sdk.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.quaberel.sdk.aidl.IAIDLCallback;

final class CallbackStub extends IAIDLCallback.Stub {
    private PushManager manager;

    CallbackStub(PushManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void call(Intent intent) {
        String action = intent.getStringExtra("action");
        if (action == null) {
            return;
        }

        // notification_arrived and notification_clicked share one key, so its listeners see both
        // kinds; an unknown name is passed on unchanged and matches only a list registered under
        // that exact string.
        switch (action) {
            case "token":
                action = "ups.register";
                break;
            case "payload":
                action = "com.getui.vendor.action.payload";
                break;
            case "heartbeat":
                action = "com.getui.vendor.action.heartbeat";
                break;
            case "heartbeatSetting":
                action = "com.getui.vendor.action.setheartbeat";
                break;
            case "isOnline":
                action = "com.getui.vendor.action.onlineState";
                break;
            case "chcidChanged":
                action = "com.getui.vendor.action.chcidChanged";
                break;
            case "turnOn":
                action = "ups.turnOn";
                break;
            case "turnOff":
                action = "ups.turnOff";
                break;
            case "serviceStart":
                action = "com.getui.vendor.action.start";
                break;
            case "serviceStop":
                action = "com.getui.vendor.action.stop";
                break;
            case "notification_arrived":
            case "notification_clicked":
                action = "com.getui.vendor.action.notification";
                break;
            case "unRegister":
                action = "ups.unregister";
                break;
            default:
                break;
        }

        // Only an empty string can reach this check, since null already returned above.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // CallbackHandler ignores the what value and reads the action from the data Bundle;
        // InvokeTask creates this handler before it sends the first request carrying this stub.
        Message message = Message.obtain(this.manager.handler, 0, intent);
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        message.setData(bundle);
        message.sendToTarget();
    }
}
