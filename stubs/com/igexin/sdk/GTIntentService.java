/*
 * Stand-in for the GeTui push SDK's intent service (the SDK is not served, and no push server stands
 * behind it): the callbacks through which the SDK hands client ids, messages, command results and
 * notification events to the app. It delivers nothing by itself; intents it is started with are
 * not read.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import com.igexin.base.BaseIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends BaseIntentService {

    @Override
    protected void processOnHandleIntent(Intent intent) {
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
