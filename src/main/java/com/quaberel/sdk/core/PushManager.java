/*
 * Process-wide singleton through which the app sends actions to an external push service found by
 * intent resolution. sendAction finds or reuses the service component, asks the ServiceHandler
 * thread to bind it, builds a request intent and queues an InvokeTask. Binding flows through
 * PushServiceConnection and ServiceHandler into onServiceBound, which publishes the binder under
 * lock to wake waiting tasks and registers a lasting channel-id listener. Per-action callbacks in
 * callbacksByAction are shared with InvokeTask and CallbackHandler under the PushManager.class
 * monitor.
 */
package com.quaberel.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.quaberel.sdk.aidl.ChcidChangedCallback;
import com.quaberel.sdk.aidl.IAIDLCallback;
import com.quaberel.sdk.aidl.ICallbackResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushManager {
    private static PushManager instance;

    /**
     * Set from the first context passed to sendAction; binding is only started from sendAction, so
     * it is set before the connection callbacks and onServiceBound read it.
     */
    public static Context appContext;
    volatile CoreConsts service;
    IAIDLCallback callback;
    /**
     * Actions whose callbacks stay registered after each delivery; for any other action
     * CallbackHandler clears the list after one reply.
     */
    static final List<String> pushActions = new ArrayList<>();
    public static String servicePackage;
    public static String serviceClass;
    private ChcidChangedCallback chcidChangedCallback;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set from bindService's result and reset when a rebind drops the connection, so repeated bind
     * requests do not bind twice.
     */
    volatile boolean bound = false;
    final Object lock = new Object();
    final Map<String, List<ICallbackResult>> callbacksByAction = Collections.synchronizedMap(new HashMap<String, List<ICallbackResult>>());
    ServiceConnection connection = new PushServiceConnection(this);
    IBinder.DeathRecipient deathRecipient = new BinderDeathRecipient(this);
    Handler handler;
    HandlerHolder handlerHolder = new HandlerHolder();

    static {
        pushActions.add("com.getui.vendor.action.payload");
        pushActions.add("com.getui.vendor.action.heartbeat");
        pushActions.add("com.getui.vendor.action.onlineState");
        pushActions.add("com.getui.vendor.action.chcidChanged");
        pushActions.add("com.getui.vendor.action.notification");
    }

    private PushManager() {
    }

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();

        }

        return instance;
    }

    /**
     * Reports a local result straight to the callback on the calling thread, with the code under
     * resultCode and the text under reason; a null callback is ignored.
     */
    public static void deliverResult(ICallbackResult callback, int resultCode, String reason) {
        if (callback == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("resultCode", resultCode);
        intent.putExtra("reason", reason);
        callback.onResult(appContext, intent);
    }

    /**
     * @param bundle   无特殊请传null
     * @param callback 无特殊请传null
     */
    public final void sendAction(Context context, String action, Bundle bundle, ICallbackResult callback) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }

        boolean validService;
        if (TextUtils.isEmpty(servicePackage) || TextUtils.isEmpty(serviceClass)) {
            // With no component cached, takes the first service answering the push action intent
            // and caches its package and class in the static fields for later calls.
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(new Intent("com.getui.vendor.action.push"), PackageManager.GET_RESOLVED_FILTER);

            boolean valid = false;
            for (ResolveInfo ri : services) {
                servicePackage = ri.serviceInfo.packageName;
                serviceClass = ri.serviceInfo.name;
                valid = true;
                break;
            }

            if (!valid) {
                validService = false;
            } else {
                // What 2 with arg1 1 asks ServiceHandler to bind only if not bound yet, keeping
                // any existing connection.
                Message.obtain(this.handlerHolder.getHandler(), 2, 1, 0, context).sendToTarget();
                validService = true;
            }
        } else {
            //如果本地判定存在Service,尝试绑定一下
            Message.obtain(this.handlerHolder.getHandler(), 2, 1, 0, context).sendToTarget();
            validService = true;
        }

        if (!validService) {
            deliverResult(callback, ErrorCode.SERVICE_NOT_FOUND, "ups service is not installed! ");
            return;
        }

        Intent intent = new Intent();
        intent.setAction(action);
        SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        // Bundle extras are added after the stored token and package name, so a bundle holding
        // either key overrides it.
        intent.putExtra("token", sp.getString("token", ""));
        intent.putExtra("pkg", context.getPackageName());
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        executor.execute(new InvokeTask(this, callback, action, intent, context));
    }

    final boolean onServiceBound(IBinder binder) {
        // Returns false for a null binder or when a service is already published, which leaves
        // ServiceHandler's pending messages in place.
        if (binder == null || service != null) {
            return false;
        }
        try {
            synchronized (this.lock) {
                this.service = new CoreConsts(binder);
                this.lock.notifyAll();
            }

            binder.linkToDeath(this.deathRecipient, 0);
        } catch (Throwable ignored) {
        }

        // Registers the channel-id listener once; after its task runs the key exists, and since
        // that action is in pushActions its list is never cleared.
        if (!this.callbacksByAction.containsKey("com.getui.vendor.action.chcidChanged")) {
            if (this.chcidChangedCallback == null) {
                this.chcidChangedCallback = new ChcidChangedCallback();
            }

            Bundle bundle = new Bundle();
            bundle.putString("pkg", PushManager.appContext.getPackageName());
            this.sendAction(PushManager.appContext, "com.getui.vendor.action.chcidChanged", bundle, this.chcidChangedCallback);
        }

        return true;
    }

    /**
     * Owns a dedicated looper thread started at construction; every bind, rebind and connected
     * message is processed on it in order.
     */
    final class HandlerHolder {
        private Handler handler;

        HandlerHolder() {
            HandlerThread thread = new HandlerThread("UPS-SERVICE-HANDLER");
            thread.start();
            handler = new ServiceHandler(this, thread.getLooper(), PushManager.this);
        }

        final Handler getHandler() {
            return handler;
        }
    }
}
