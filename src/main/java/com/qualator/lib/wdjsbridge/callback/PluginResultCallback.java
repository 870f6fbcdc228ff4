/*
 * Wraps the JsHandler of a native callPlugin request so each reply is first reported to the
 * Tracker and then forwarded. Each send method passes a code to sendResult, which builds an
 * "_errMsg" object of code and message and attaches it to the data. It then reports the result
 * under an H5 or a plugin event name, chosen by fromH5.
 */
package com.qualator.lib.wdjsbridge.callback;

import android.text.TextUtils;

import com.qualator.lib.wdjsbridge.contract.JsCallback;
import com.qualator.lib.wdjsbridge.contract.JsHandler;
import com.qualator.lib.wdjsbridge.model.BridgeMessage;
import com.qualator.lib.wdjsbridge.track.EventReporter;
import com.qualator.lib.wdjsbridge.track.Tracker;

import org.json.JSONObject;

public class PluginResultCallback implements JsCallback {
    private BridgeMessage bridgeData;
    private JsHandler callback;
    private Tracker tracker;
    private boolean fromH5;

    public PluginResultCallback(BridgeMessage bridgeData, JsHandler callback, Tracker tracker,
                                boolean fromH5) {
        this.bridgeData = bridgeData;
        this.callback = callback;
        this.tracker = tracker;
        this.fromH5 = fromH5;
    }

    public JsHandler getCallback() {
        return callback;
    }

    @Override
    public void sendJson(JSONObject data) {
        // Null data becomes an empty object. Because sendResult adds "_errMsg" to this same
        // object, the handler receives the data with that entry included.
        if (data == null) {
            data = new JSONObject();
        }
        sendResult(0, data, null);
        if (callback != null) {
            callback.sendJson(data);
        }
    }

    @Override
    public void sendString(String reason) {
        sendResult(-1, null, reason);
        if (callback != null) {
            // The reported message defaults to "fail", while the handler receives "failed" when
            // reason is null.
            callback.sendString(reason == null ? "failed" : reason);
        }
    }

    @Override
    public void sendEvent(JSONObject data, String reason) {
        sendResult(-1, data, reason);
        if (callback instanceof JsCallback) {
            ((JsCallback)callback).sendEvent(data, reason == null ? "failed" : reason);
        }
    }

    /**
     * Fills an empty reason by code: -2 gives ":cancel", -1 gives "fail" and 0 gives "ok". Any
     * other code is reported as -1 with "fail"; for example, code 3 with no reason becomes
     * {"code":-1,"message":"fail"}. Exceptions while building or reporting are swallowed, so the
     * caller still forwards the reply.
     */
    private void sendResult(int code, JSONObject data, String reason) {
        switch (code) {
            case -2: {
                if (TextUtils.isEmpty(reason)) {
                    reason = ":cancel";
                }
                break;
            }
            case -1: {
                if (TextUtils.isEmpty(reason)) {
                    reason = "fail";
                }
                break;
            }
            case 0: {
                if (TextUtils.isEmpty(reason)) {
                    reason = "ok";
                }
                break;
            }
            default: {
                code = -1;
                if (TextUtils.isEmpty(reason)) {
                    reason = "fail";
                }
                break;
            }
        }

        try {
            JSONObject msg = new JSONObject();
            msg.put("code", code);
            msg.put("message", reason);
            if (data == null) data = new JSONObject();
            data.put("_errMsg", msg);
            if (fromH5) {
                EventReporter.report(tracker, "jsbridge_native_h5_callback", bridgeData.toString(), data.toString());
            } else {
                EventReporter.report(tracker, "jsbridge_native_plugin_callback", bridgeData.toString(), data.toString());
            }
        } catch (Exception ignored) {}
    }
}
