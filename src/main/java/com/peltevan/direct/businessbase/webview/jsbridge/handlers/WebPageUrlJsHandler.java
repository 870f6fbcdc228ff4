/*
 * Answers the "webPageBack" action by handing the caller's JS handler to the base class's
 * registerCallback, keyed by the URL the WebView shows at that moment.
 */
package com.peltevan.direct.businessbase.webview.jsbridge.handlers;

import android.app.Activity;
import android.text.TextUtils;

import com.peltevan.direct.businessbase.webview.manager.JsCallbackRegistry;
import com.peltevan.direct.businessbase.webview.jsbridge.JsBridgePlugin;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebPageUrlJsHandler extends JsBridgePlugin {

    private WebView webView;

    public WebPageUrlJsHandler(Activity activity, JsCallbackRegistry callbackRegistry, WebView webView) {
        super(activity, callbackRegistry);
        this.webView = webView;
    }

    @Override
    public List<String> getActions() {
        List<String> names = new ArrayList<String>();
        names.add("webPageBack");
        return names;
    }

    @Override
    public void execute(String methodName, JSONObject param, JsHandler jsHandler) {
        // The URL is read at call time, so a page that has navigated since then registers under
        // its new address. A null or empty URL registers nothing, and no reply is sent in either
        // case.
        String url = webView.getUrl();

        if (!TextUtils.isEmpty(url)) {
            registerCallback(url, jsHandler);
        }
    }


    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }
}
