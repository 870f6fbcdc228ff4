/*
 * Sends a plugin's reply back to the web page that made the request. Each send method maps to a
 * code: 0 for JSON success and -1 for failure. respond builds a JSON payload from the data, an
 * "_errMsg" status and the request's bridgeParam. It reports that payload and passes it to the
 * JsMessageCallback as a javascript: call.
 */
package com.qualator.lib.wdjsbridge.core;

import android.text.TextUtils;
import android.util.Log;

import com.qualator.lib.wdjsbridge.contract.JsCallback;
import com.qualator.lib.wdjsbridge.contract.JsMessageCallback;
import com.qualator.lib.wdjsbridge.model.BridgeMessage;
import com.qualator.lib.wdjsbridge.track.EventReporter;
import com.qualator.lib.wdjsbridge.track.Tracker;

import org.json.JSONObject;

public class WebViewCallback implements JsCallback {

    private BridgeMessage bridgeData;

    private JsMessageCallback webView;

    private Tracker tracker;

    WebViewCallback(BridgeMessage bridgeData, JsMessageCallback webView, Tracker tracker) {
        this.bridgeData = bridgeData;
        this.webView = webView;
        this.tracker = tracker;
    }

    @Override
    public void sendJson(JSONObject data) {
        respond(0, data, null);
    }

    @Override
    public void sendString(String reason) {
        respond(-1, null, reason);
    }

    @Override
    public void sendEvent(JSONObject data, String reason) {
        respond(-1, data, reason);
    }

    private void respond(int code, JSONObject data, String reason) {
        // A reply is only possible when module, identifier and callbackID are all present;
        // otherwise nothing is reported or sent.
        if (bridgeData == null || TextUtils.isEmpty(bridgeData.module) || TextUtils.isEmpty(bridgeData.identifier)) {
            Log.w("JSBridge", "module or identifier is null!");
            return;
        }
        if (bridgeData.bridgeParam == null || TextUtils.isEmpty(bridgeData.bridgeParam.callbackID)) {
            Log.w("JSBridge", "callbackID not exists!");
            return;
        }

        // An empty reason becomes ":cancel" for -2, "fail" for -1 and "ok" for 0, and any other
        // code turns into -1 with "fail". For example, sendJson with no reason reports
        // {"code":0,"message":"ok"}.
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
            case 0:{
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
        JSONObject resData = new JSONObject();
        try {
            JSONObject msg = new JSONObject();
            msg.put("code", code);
            msg.put("message", reason);

            if (data == null) data = new JSONObject();
            data.put("_errMsg", msg);

            resData.put("param", data);
            resData.put("bridgeParam", bridgeData.bridgeParam.toJson());
        } catch (Exception e) {
            Log.e("JSBridge", "result call exception", e);
        }
        EventReporter.report(tracker, "jsbridge_h5_native_callback", bridgeData.toString(), resData.toString());

        // Without a named callback the script calls the default handler. A successful reply
        // becomes javascript:KDJSBridge2.onComplete({...}); whose param holds _errMsg
        // {"code":0,"message":"ok"} next to the request's bridgeParam JSON.
        String script = String.format("javascript:%s(%s);",
                TextUtils.isEmpty(bridgeData.callback) ? "KDJSBridge2.onComplete" : bridgeData.callback,
                resData.toString());
        // Without a webView, the reply is only reported.
        if (webView != null) {
            webView.sendMessage(script);
        }
    }
}
