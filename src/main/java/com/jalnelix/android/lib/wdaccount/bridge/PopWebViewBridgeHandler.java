/*
 * Lets a web page close the hosting screen: the "popWebView" action, under the "WDJSBridge"
 * module, finishes the Activity given at construction.
 */
package com.jalnelix.android.lib.wdaccount.bridge;

import android.app.Activity;

import com.qualator.lib.wdjsbridge.contract.JsHandler;
import com.qualator.lib.wdjsbridge.contract.JsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 关闭当前页面
 */
public class PopWebViewBridgeHandler implements JsPlugin {

    /**
     * May be null; then popWebView calls do nothing.
     */
    private Activity activity;

    public PopWebViewBridgeHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("popWebView");
        return actions;
    }

    @Override
    public void execute(String action, JSONObject param, JsHandler jsHandler) {
        // Neither action nor param is read; any call finishes the activity.
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }
}
