package com.peltevan.direct.businessbase.webview.jsbridge.handlers;

import android.app.Activity;

import com.peltevan.direct.businessbase.webview.jsbridge.JsBridgePlugin;
import com.peltevan.direct.businessbase.webview.manager.JsCallbackRegistry;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ImageShareDialogPlugin extends JsBridgePlugin {

    private WebView webView;

    public ImageShareDialogPlugin(Activity activity, JsCallbackRegistry callbackRegistry, WebView webView) {
        super(activity, callbackRegistry);
        this.webView = webView;
    }

    @Override
    public List<String> getActions() {
        List<String> list = new ArrayList<>();
        list.add("imageShareDialog");
        return list;
    }

    @Override
    public void execute(String action, JSONObject data, JsHandler callback) {
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }

}
