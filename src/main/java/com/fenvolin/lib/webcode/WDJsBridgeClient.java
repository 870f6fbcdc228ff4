/*
 * Adapts a JsBridge to the web view library's JsDialogListener. The constructor creates the bridge
 * for an Activity, and bindController puts the bridge version into the user agent. Each JS
 * dialog's url and message go to the bridge, and any reply url the bridge sends is loaded back
 * into the same WebView.
 */
package com.fenvolin.lib.webcode;

import android.app.Activity;

import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.webview.WebViewController;
import com.qualator.lib.webview.external.JsDialogListener;
import com.qualator.lib.wdjsbridge.contract.JsMessageCallback;
import com.qualator.lib.wdjsbridge.core.JsBridge;

public class WDJsBridgeClient implements JsDialogListener {

    private JsBridge bridge;

    public WDJsBridgeClient(Activity activity){
        bridge = JsBridge.create(activity);
    }

    @Override
    public void bindController(WebViewController controller) {
        controller.setUserAgent(JsBridge.getVersion());
    }

    @Override
    public boolean onJsDialog(final WebView webView, String url, String message) {
        bridge.handleWebViewUrl(url, message, new JsMessageCallback() {
            @Override
            public void sendMessage(String url) {
                webView.loadUrl(url);
            }
        });
        return true;
    }

    public JsBridge getBridge() {
        return bridge;
    }
}
