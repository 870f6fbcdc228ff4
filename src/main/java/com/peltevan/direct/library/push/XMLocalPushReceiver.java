/*
 * Listens for a single click action under a different action prefix and forwards the intent to
 * PushManager.openPushTransfer, the same path MTPushReceiver takes for notification clicks. Any
 * other action is ignored.
 */
package com.peltevan.direct.library.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class XMLocalPushReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.fenvolin.weishop.action.PUSH_NOTIFICATION_ONCLICK".equals(intent.getAction())) {
            handleLocalClick(context, intent);
        }
    }

    private void handleLocalClick(Context context, Intent intent) {
        PushManager.getInstance(context).openPushTransfer(intent);
    }
}
