package com.qualator.lib.wdjsbridge.callback;

import com.qualator.lib.wdjsbridge.api.ActivityResultListener;
import com.qualator.lib.wdjsbridge.api.JsCallback;
import com.qualator.lib.wdjsbridge.api.JsHandler;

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
    public void onSuccess(JSONObject data) {
        if (callback != null) {
            callback.onSuccess(data);
        }
        callback = null;
        resultListener = null;
    }

    @Override
    public void onFail(String reason) {
        if (callback != null) {
            callback.onFail(reason);
        }
        callback = null;
        resultListener = null;
    }

    @Override
    public void onFailWithData(JSONObject data, String reason) {
        if (callback instanceof JsCallback) {
            ((JsCallback)callback).onFailWithData(data, reason);
        }
        callback = null;
        resultListener = null;
    }
}
