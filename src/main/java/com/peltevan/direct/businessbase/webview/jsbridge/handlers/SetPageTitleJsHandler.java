/*
 * Forwards a title chosen by the page to the ChromeHandler as if the WebView had reported it, then
 * acknowledges the call.
 */
package com.peltevan.direct.businessbase.webview.jsbridge.handlers;

import android.app.Activity;

import com.peltevan.direct.businessbase.webview.manager.JsCallbackRegistry;
import com.peltevan.direct.businessbase.webview.jsbridge.JsBridgePlugin;
import com.qualator.lib.webview.external.listener.ChromeHandler;
import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 设置页面标题
 */
public class SetPageTitleJsHandler extends JsBridgePlugin {

    private ChromeHandler chromeClient;

    public SetPageTitleJsHandler(Activity activity, JsCallbackRegistry callbackRegistry, ChromeHandler chromeClient) {
        super(activity, callbackRegistry);
        this.chromeClient = chromeClient;
    }

    @Override
    public List<String> getActions() {
        List<String> names = new ArrayList<String>();
        names.add("setPageTitle");
        return names;
    }

    /**
     * The null reply is cast to JSONObject to fix which sendJson overload receives it, so the page
     * is acknowledged with no payload.
     */
    @Override
    public void execute(String methodName, JSONObject param, JsHandler jsHandler) {
        //更新标题
        String title = param.optString("title");
        // No WebView is passed, so the handler has to accept a null view; a missing "title" key
        // arrives as an empty string.
        chromeClient.onReceivedTitle(null, title);
        //返回并回调
        jsHandler.sendJson((JSONObject) null);
    }


    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }
}
