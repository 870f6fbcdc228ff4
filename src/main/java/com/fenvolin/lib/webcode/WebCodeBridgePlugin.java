/*
 * Registers under the WDJSBridge module for three captcha actions and hands every incoming action,
 * with its JSON payload, to a single BridgeCallback. WebCodeVerifyDialog sets the callback before
 * it registers the plugin; if no callback is set, execute drops the message.
 */
package com.fenvolin.lib.webcode;

import com.qualator.lib.wdjsbridge.contract.JsHandler;
import com.qualator.lib.wdjsbridge.contract.JsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebCodeBridgePlugin implements JsPlugin {

    BridgeCallback listener;

    @Override
    public List<String> getActions() {
        // A new list is built on every call, so a caller that changes the returned list does not
        // change the plugin's actions.
        List<String> actions = new ArrayList<>();
        actions.add("webCode");//关键字根据业务要与JS保持一致
        actions.add("webCodeReady");
        actions.add("webCodeError");
        return actions;
    }

    @Override
    public void execute(String action, JSONObject jsonObject, JsHandler jsHandler) {
        if (listener != null) {
            listener.onMessage(action, jsonObject);
        }
    }

    public void setListener(BridgeCallback listener) {
        this.listener = listener;
    }

    public static interface BridgeCallback {
        void onMessage(String innerAction, JSONObject jsObj);
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";//JSBridge命名空间
    }
}
