/*
 * Serializes a bridge parameter's action, callback ID and optional status into a JSONObject. A
 * null action or callbackID becomes "", while a null status leaves the status key out entirely.
 * Any exception is logged, and the partly filled object is still returned.
 */
package com.qualator.lib.wdjsbridge.model;

import android.util.Log;

import org.json.JSONObject;

/**
 * JS bridge 参数
 */
public class BridgeParam {

    public String action;

    public String callbackID;

    public Status status;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action != null ? action : "");
            json.put("callbackID", callbackID != null ? callbackID : "");
            if (status != null) {
                json.put("status", status.toJson());
            }
        } catch (Exception e) {
            Log.e("JSBridge", "BridgeParam toJson() exception", e);
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

}
