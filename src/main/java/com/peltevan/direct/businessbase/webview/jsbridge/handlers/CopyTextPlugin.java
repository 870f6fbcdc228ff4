/*
 * Handles "copyText" by passing the page's "content" string to WebViewUtil.openUrl and answering
 * {"result":"0"} when that returns true, {"result":"-1"} otherwise.
 */
package com.peltevan.direct.businessbase.webview.jsbridge.handlers;

import android.app.Activity;

import com.peltevan.direct.businessbase.webview.jsbridge.JsBridgePlugin;
import com.peltevan.direct.businessbase.webview.manager.JsCallbackRegistry;
import com.peltevan.direct.businessbase.webview.util.WebViewUtil;
import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CopyTextPlugin extends JsBridgePlugin {

    public CopyTextPlugin(Activity activity, JsCallbackRegistry callbackRegistry) {
        super(activity, callbackRegistry);
    }

    @Override
    public List<String> getActions() {
        List<String> list = new ArrayList<>();
        list.add("copyText");
        return list;
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }

    @Override
    public void execute(String action, JSONObject data, JsHandler callback) {
        // A missing "content" field reaches openUrl as the empty string from optString.
        boolean result = WebViewUtil.openUrl(data.optString("content"));

        JSONObject resJson = new JSONObject();

        try {
            // If the put fails the exception is swallowed and an empty object is still sent.
            resJson.put("result", result ? "0" : "-1");
        } catch (Exception e) {
        }

        // The answer is sent straight away on every call; nothing is registered.
        callback.sendJson(resJson);
    }

}
