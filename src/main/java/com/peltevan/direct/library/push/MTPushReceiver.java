/*
 * Receives the app's push broadcasts and hands each one to the PushManager instance for the
 * context. Notification clicks and dismissals arrive through the PendingIntents that PushNotifier
 * attaches to each notification, while jump success and jump failure carry an extraParams bundle.
 * Any other action is ignored.
 */
package com.peltevan.direct.library.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class MTPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The click and delete handlers receive the whole intent with its pushData and pushChannel
        // extras. The jump handlers receive only the extraParams bundle, which is null when that
        // extra is absent.
        if ("com.peltevan.direct.action.PUSH_NOTIFICATION_ONCLICK".equals(action)) {
            handleClickIntent(context, intent);
        } else if ("com.peltevan.direct.action.PUSH_NOTIFICATION_DELETE".equals(action)) {
            handleDeleteIntent(context, intent);
        } else if ("com.peltevan.direct.action.PUSH_JUMP_SUCCESS".equals(action)) {
            handleJumpSuccess(context, intent.getBundleExtra("extraParams"));
        } else if ("com.peltevan.direct.action.PUSH_JUMP_FAIL".equals(action)) {
            handleJumpFail(context, intent.getBundleExtra("extraParams"));
        }
    }

    private void handleDeleteIntent(Context context, Intent intent) {
        PushManager.getInstance(context).reportPushReceived(intent);
    }

    private void handleClickIntent(Context context, Intent intent) {
        PushManager.getInstance(context).openPushTransfer(intent);
    }

    private void handleJumpSuccess(Context context, Bundle bundle) {
        PushManager.getInstance(context).handleBundleMessage(bundle);
    }

    private void handleJumpFail(Context context, Bundle bundle) {
        PushManager.getInstance(context).handleBundleClick(bundle);
    }
}
