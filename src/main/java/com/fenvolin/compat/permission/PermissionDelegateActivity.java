/*
 * Runs a permission request on behalf of any context. request() stores the callback and the intent
 * to open afterwards in static fields, then starts this activity with the permission names as an
 * extra. Once the window is running, the request goes through PermissionRequest. On grant the
 * stored intent is started after this activity finishes; on denial the callback hears onDenied and
 * the activity closes. Broadcasts from WDPermissionActivity's settings dialog also close it, with
 * cancel reported as a denial, and onDestroy clears the static state once the activity finishes.
 */
package com.fenvolin.compat.permission;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import java.util.List;

/**
 * 申请权限
 */
public class PermissionDelegateActivity extends WDPermissionActivity {

    private static final String PERMISSION = "auto_request_permission";

    /**
     * Static so it carries over from request() to the new activity instance; a second request made
     * before this one finishes replaces it.
     */
    private static Intent sPendingIntent;

    private String[] mPermissions;

    private static PermissionDelegateCallback sPermissionDelegateCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Without a permission array there is nothing to ask for, so the activity simply closes.
        mPermissions = getIntent().getStringArrayExtra(PERMISSION);
        if (mPermissions == null) {
            finish();
            return;
        }

        // Both receivers listen for the broadcasts WDPermissionActivity sends from its settings
        // dialog; onDestroy unregisters them.
        registerReceiver(mPermissionCancel, new IntentFilter(WDPermissionActivity.WD_PERMISSION_ACTION_SETTING_DIALOG_CANCEL));
        registerReceiver(mPermissionEnterSettingPage, new IntentFilter(WDPermissionActivity.WD_PERMISSION_ACTION_SETTING_DIALOG_SURE));

        // Posting to the decor view delays the request until the view hierarchy is attached and
        // running, after onCreate has returned.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                PermissionRequest.with(PermissionDelegateActivity.this)
                        .permissions(mPermissions)
                        .listener(new PermissionListener() {
                            @Override
                            public void onGranted(List<String> permissions) {
                                if(sPermissionDelegateCallback != null) {
                                    sPermissionDelegateCallback.onGranted();
                                }
                                recoverPendingIntent();
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                if(sPermissionDelegateCallback != null) {
                                    sPermissionDelegateCallback.onDenied();
                                }
                                finish();
                            }
                        })
                        .request();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Does nothing unless context, intent and permissions are all non-null; the callback may be
     * null. FLAG_ACTIVITY_NEW_TASK is added when the caller is not an activity, because starting
     * an activity from another context requires it.
     */
    public static void request(Context context, Intent intent, PermissionDelegateCallback callback, String... permissions) {
        if(context != null && permissions != null && intent != null) {
            sPermissionDelegateCallback = callback;
            PermissionDelegateActivity.sPendingIntent = intent;
            Intent indent = new Intent(context, PermissionDelegateActivity.class);
            if(!(context instanceof Activity)) {
                indent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            indent.putExtra(PERMISSION, permissions);
            context.startActivity(indent);
        }
    }

    /**
     * Finishes first and then starts the saved intent from this activity; a null pending intent
     * just closes it.
     */
    private void recoverPendingIntent() {
        this.finish();
        Intent intent = sPendingIntent;
        if(intent == null) {
            return;
        }

        this.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once the request is over, clears the statics so a later request starts empty and the
        // callback is no longer referenced; an instance recreated on rotation still needs them.
        if (isFinishing()) {
            sPermissionDelegateCallback = null;
            this.sPendingIntent = null;
        }
        this.unregisterReceiver(mPermissionCancel);
        this.unregisterReceiver(mPermissionEnterSettingPage);
    }

    private CancelReceiver mPermissionCancel = new CancelReceiver();

    private SettingSureReceiver mPermissionEnterSettingPage = new SettingSureReceiver();

    /**
     * Confirming the settings dialog closes this activity without calling the callback, since the
     * user is leaving for the settings screen.
     */
    class SettingSureReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (WD_PERMISSION_ACTION_SETTING_DIALOG_SURE.equals(intent.getAction())) {
                PermissionDelegateActivity.this.finish();
            }
        }
    }

    /**
     * Dismissing the settings dialog is reported to the callback as a denial.
     */
    class CancelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (WD_PERMISSION_ACTION_SETTING_DIALOG_CANCEL.equals(intent.getAction())) {
                PermissionDelegateActivity.this.finish();
                if (sPermissionDelegateCallback != null) {
                    sPermissionDelegateCallback.onDenied();
                }
            }
        }
    }

    interface PermissionDelegateCallback {

        void onGranted();

        void onDenied();
    }
}
