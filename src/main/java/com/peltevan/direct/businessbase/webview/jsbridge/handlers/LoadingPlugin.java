/*
 * Handles "loading" by showing or hiding the host MTBaseWebViewActivity's loading indicator and
 * then answering sendJson(null). Every other case, including a host of another type or a bad
 * "switch" value, ends in sendString("").
 */
package com.peltevan.direct.businessbase.webview.jsbridge.handlers;

import android.app.Activity;

import com.peltevan.direct.businessbase.webview.jsbridge.JsBridgePlugin;
import com.peltevan.direct.businessbase.webview.manager.JsCallbackRegistry;
import com.peltevan.direct.businessbase.webview.ui.activity.MTBaseWebViewActivity;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoadingPlugin extends JsBridgePlugin {

    private WebView webView;

    public LoadingPlugin(Activity activity, JsCallbackRegistry callbackRegistry, WebView webView) {
        super(activity, callbackRegistry);
        this.webView = webView;
    }

    @Override
    public List<String> getActions() {
        List<String> list = new ArrayList<>();
        list.add("loading");
        return list;
    }

    @Override
    public void execute(String action, JSONObject data, JsHandler callback) {
        try {
            // The action name is matched ignoring case.
            if ("loading".equalsIgnoreCase(action)) {
                Activity activity = getActivity();
                if (activity != null && activity instanceof MTBaseWebViewActivity) {
                    MTBaseWebViewActivity innerActivity = (MTBaseWebViewActivity) activity;
                    // getInt throws when "switch" is missing or not numeric, which lands in the
                    // empty-string answer; a string such as "1" is coerced to 1.
                    int switchOn = data.getInt("switch");
                    // Only 1 shows the indicator; 0, 2 or any other number hides it.
                    if (switchOn == 1) {
                        innerActivity.showLoading();
                    } else {
                        innerActivity.hideLoading();
                    }
                    callback.sendJson(null);
                    return;
                }
            }
        } catch (Exception e) {
        }

        // Reached for a host of another type, an exception or a non-"loading" action.
        callback.sendString("");
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }

}
