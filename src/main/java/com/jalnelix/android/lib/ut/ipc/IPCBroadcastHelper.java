/*
 * Relays analytics calls from other processes of the same app by broadcast. registerReceiver
 * subscribes a fresh IPCTransformReceiver to sixteen fixed action strings. sendBroadcast wraps a
 * caller's Bundle in an Intent carrying one of those actions and limits delivery to the app's own
 * package. registerReceiver must already have run in the receiving process, or the broadcast
 * reaches no one.
 */
package com.jalnelix.android.lib.ut.ipc;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;

public class IPCBroadcastHelper {

    /**
     * A null context makes this a no-op. Each call registers another receiver instance, so calling
     * it twice in one process delivers every matching broadcast twice.
     */
    public static void registerReceiver(Context context) {
        if (context == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalnelix.android.lib.ut.ACTION_COMMIT_CLICK_EVENT");
        filter.addAction("com.jalnelix.android.lib.ut.ACTION_COMMIT_EVENT");
        filter.addAction("com.jalnelix.android.lib.ut.ACTION_FAST_COMMIT_EVENT");
        filter.addAction("com.jalnelix.android.lib.ut.ACTION_COMMIT_CRASH");
        filter.addAction("com.jalnelix.android.lib.ut.ACTION_COMMIT_EXPOSURE");
        filter.addAction("com.jalnelix.android.lib.ut.ACTION_COMMIT_PUSH_ARRIVE");
        filter.addAction("com.jalnelix.android.lib.ut.ACTION_COMMIT_PUSH_DISPLAY");
        filter.addAction("com.jalnelix.android.lib.ut.ACTION_COMMIT_PUSH_OPEN");
        filter.addAction("com.jalnelix.android.lib.ut.ACTION_COMMIT_USER_LOGIN");
        filter.addAction("com.jalnelix.android.lib.ut.ACTION_COMMIT_USER_LOGOUT");
        filter.addAction("com.jalnelix.android.lib.ut.ACTION_COMMIT_USER_REGISTER");
        filter.addAction("com.jalnelix.android.lib.ut.ACTION_ON_PAGE_SHOW");
        filter.addAction("com.jalnelix.android.lib.ut.ACTION_ON_PAGE_HIDE");
        filter.addAction("com.jalnelix.android.lib.ut.ACTION_TRACK_EVENT");
        filter.addAction("com.jalnelix.android.lib.ut.ACTION_TRACK_CLICK_EVENT");
        filter.addAction("com.jalnelix.android.lib.ut.ACTION_TRACK_EXPOSURE");
        // From API 33 on, RECEIVER_NOT_EXPORTED stops other apps from reaching this receiver, and
        // the system still delivers broadcasts sent by this app itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(new IPCTransformReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below 33 only senders holding the app's signature permission (its own processes) get through.
            context.registerReceiver(new IPCTransformReceiver(), filter, context.getPackageName() + ".permission.UT_IPC", null);
        }
    }

    /**
     * Returns quietly on a null bundle or a null or empty action. The action must be one of the
     * strings added in registerReceiver, or no receiver picks it up.
     */
    public static void sendBroadcast(Bundle bundle, String action) {

        if (bundle == null || TextUtils.isEmpty(action)) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtras(bundle);
        // Naming the package keeps the broadcast away from receivers in other installed apps.
        intent.setPackage(WDUT.getApplication().getPackageName());
        // Send failures are swallowed, so a tracking call from the sending side never throws to
        // its caller.
        try {
            WDUT.getApplication().sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

}
