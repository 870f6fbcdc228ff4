/*
 * Connects the push library to the app through one shared instance that wraps the library's push
 * manager and acts as its event listener. The only listener callback with a body is the token
 * callback, which stores the token in module-scoped shared preferences under the channel's push
 * name. openPushTransfer and reportPushReceived both read the pushData and pushChannel extras from
 * an intent. The first starts the transfer activity with those extras and reports a click to the
 * library, and the second reports the message to the library as deleted.
 */
package com.peltevan.direct.library.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushConstants.PushType;
import com.fenvolin.lib.push.PushEventListener;
import com.fenvolin.lib.push.PushToken;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.businessbase.jump.MTJumpFrom;
import com.peltevan.direct.library.librarybase.util.MTSharedStorage;
import com.qualator.framework.annotation.Export;
import com.qualator.framework.install.HostContext;

import java.util.List;

@Export
public class PushManager implements PushEventListener {
    private static PushManager instance;

    private PushManager(Context appContext) {
        channelManager = com.fenvolin.lib.push.PushManager.getInstance(appContext);
    }

    /**
     * Instance field initializers run before the constructor body, so this null is set first and
     * then replaced by the library instance the constructor assigns.
     */
    private com.fenvolin.lib.push.PushManager channelManager = null;

    /**
     * Synchronized so that concurrent first calls build only one instance; any context passed
     * after the first call is ignored.
     */
    public static synchronized PushManager getInstance(Context appContext) {
        if (instance == null) {
            instance = new PushManager(appContext);

        }
        return instance;
    }

    /**
     * Stores the received token under the channel's push name.
     */
    @Override
    public void onReceivePushToken(Context context, PushConstants.PushType pushType, String token, boolean isReceiveLowerPriorityMsg) {
        SharedPreferences.Editor editor = MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit();
        // Each channel has its own key, so a new token for one channel overwrites only that
        // channel's earlier token.
        editor.putString(pushType.getPushName(), token);
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();
    }

    @Override
    public void onParsePushMessageError(Context context, PushConstants.PushType pushType, String msg, String error) {

    }

    @Override
    public void onPushMessageArrived(Context context, PushConstants.PushType pushType, String msg, boolean isPrivate) {

    }

    @Override
    public void onPushMessageClicked(Context context, PushConstants.PushType pushType, String msg) {
    }

    @Override
    public void onPushMessageShown(Context context, PushConstants.PushType pushType, String msg) {
    }

    @Override
    public void onPushMessageIgnored(Context context, PushConstants.PushType pushType, String msg) {

    }

    @Override
    public void onPushMessageDeleted(Context context, PushConstants.PushType pushType, String msg) {
    }

    @Override
    public void onReportPushTokenError(Context context, List<PushToken> tokens, String error) {

    }

    @Override
    public void onNoTokenError(Context context) {

    }


    public void openPushTransfer(Intent intent) {
        String pushData = intent.getStringExtra("pushData");
        String pushChannel = intent.getStringExtra("pushChannel");
        // Both extras must be non-empty for the activity to start; the library click report below
        // runs either way.
        if (!TextUtils.isEmpty(pushData) && !TextUtils.isEmpty(pushChannel)) {
            try {
                Intent notifyIntent = new Intent();
                notifyIntent.setAction("com.peltevan.direct.action.PushTransferActivity");
                notifyIntent.putExtra("JumpFrom", MTJumpFrom.PUSH.toString());
                notifyIntent.putExtra("pushData", pushData);
                notifyIntent.putExtra("pushChannel", pushChannel);
                notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The activity is started from the application context, which is not an activity,
                // so it needs a new task.
                notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                WDLiveApp.WDLiveAppContext.startActivity(notifyIntent);
                // valueOf throws IllegalArgumentException for a name that is not a PushType
                // constant; the catch below takes it after the activity has already started, so
                // only onChannelStatus is skipped.
                PushType pushType = PushType.valueOf(pushChannel);
                onChannelStatus(pushType, pushData);
            } catch (Exception e) {
            }
        }
        // This call is outside the try, and concatenating with an empty string turns a missing
        // pushChannel extra into the text "null", which valueOf rejects with
        // IllegalArgumentException.
        channelManager.dispatchMessageClicked(PushType.valueOf("" + pushChannel), "" + pushData);
    }


    public void reportPushReceived(Intent intent) {
        String pushData = intent.getStringExtra("pushData");
        String pushChannel = intent.getStringExtra("pushChannel");
        // Reported through dispatchMessageDeleted with the host application context; as above, a
        // missing or unknown channel name makes valueOf throw.
        channelManager.dispatchMessageDeleted(HostContext.application, PushType.valueOf("" + pushChannel), "" + pushData);

    }

    public void onChannelStatus(PushConstants.PushType pushType, String msg) {
    }

    public void handleBundleClick(android.os.Bundle bundle) {
    }

    public void handleBundleMessage(android.os.Bundle bundle) {
    }
}
