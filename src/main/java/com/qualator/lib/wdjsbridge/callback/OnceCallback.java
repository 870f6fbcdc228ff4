/*
 * Wraps a JsHandler and a plugin's ActivityResultListener so that only the first reply reaches the
 * handler. Each send method forwards once and then clears both fields, so later replies are
 * dropped. After that, getResultListener returns null, which JsBridge.onActivityResult treats as
 * the signal to discard this wrapper.
 */
package com.qualator.lib.wdjsbridge.callback;

import com.qualator.lib.wdjsbridge.contract.ActivityResultListener;
import com.qualator.lib.wdjsbridge.contract.JsCallback;
import com.qualator.lib.wdjsbridge.contract.JsHandler;

import org.json.JSONObject;

public class OnceCallback implements JsCallback {
    private ActivityResultListener resultListener;
    private JsHandler callback;

    public OnceCallback(ActivityResultListener resultListener, JsHandler callback) {
        this.resultListener = resultListener;
        this.callback = callback;
    }

    public ActivityResultListener getResultListener() {
        return resultListener;
    }

    public JsHandler getCallback() {
        return callback;
    }

    @Override
    public void sendJson(JSONObject data) {
        if (callback != null) {
            callback.sendJson(data);
        }
        callback = null;
        resultListener = null;
    }

    @Override
    public void sendString(String reason) {
        if (callback != null) {
            callback.sendString(reason);
        }
        callback = null;
        resultListener = null;
    }

    @Override
    public void sendEvent(JSONObject data, String reason) {
        // Only handlers that are also a JsCallback receive the event; others get nothing, but the
        // fields are still cleared.
        if (callback instanceof JsCallback) {
            ((JsCallback)callback).sendEvent(data, reason);
        }
        callback = null;
        resultListener = null;
    }
}
