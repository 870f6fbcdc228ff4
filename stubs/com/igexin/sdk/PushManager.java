/*
 * Stand-in for the GeTui push SDK's manager (the SDK is not served, and no push server stands behind
 * it): push is turned on and off here; initialising connects nowhere, and tags go nowhere.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private boolean pushTurnedOn;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }

    public boolean isPushTurnedOn(Context context) {
        return pushTurnedOn;
    }

    public void turnOnPush(Context context) {
        pushTurnedOn = true;
    }

    public void turnOffPush(Context context) {
        pushTurnedOn = false;
    }

    public void setTag(Context context, Tag[] tags, String sn) {
    }
}
