/*
 * Holds one bridge message and turns it into a JSONObject. toJson writes all five keys every time:
 * null strings become "", and a null param or bridgeParam becomes an empty object. toString
 * returns that JSON text.
 */
package com.qualator.lib.wdjsbridge.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * bridge 消息结构
 */
public class BridgeMessage {

    public String module;

    public String identifier;

    public JSONObject param;

    public BridgeParam bridgeParam;

    public String callback;

    public BridgeMessage() {

    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("module", module != null ? module : "");
            json.put("identifier", identifier != null ? identifier : "");
            json.put("param", param != null ? param : new JSONObject());
            // bridgeParam is nested as its own JSON object through BridgeParam.toJson, not as a
            // string.
            json.put("bridgeParam", bridgeParam != null ? bridgeParam.toJson() : new JSONObject());
            json.put("callback", callback != null ? callback : "");
        } catch (JSONException e) {
            Log.e("JSBridge", "ParamData toJson() exception", e);
        }
        return json;
    }


    @Override
    public String toString() {
        return toJson().toString();
    }

}
