/*
 * Connects a webview's JavaScript dialog channel to a JsBridge that has three plugins registered
 * in the constructor. bindController passes the bridge version to setUserAgent. onJsDialog hands
 * every dialog's URL and message to the bridge and answers by loading the callback URL into the
 * same webview. handleActivityResult relays activity results to the bridge.
 */
package com.jalnelix.android.lib.wdaccount.export.hybrid;

import android.app.Activity;
import android.content.Intent;

import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.lib.wdaccount.bridge.HomePageBridgeHandler;
import com.jalnelix.android.lib.wdaccount.bridge.LogoutBridgeHandler;
import com.jalnelix.android.lib.wdaccount.bridge.PopWebViewBridgeHandler;
import com.qualator.lib.wdjsbridge.contract.JsMessageCallback;
import com.qualator.lib.wdjsbridge.core.JsBridge;
import com.qualator.lib.webview.WebViewController;
import com.qualator.lib.webview.external.JsDialogListener;

public class WebJsBridgeHandler implements JsDialogListener {

    private JsBridge bridge;

    public WebJsBridgeHandler(Activity activity) {
        bridge = JsBridge.create(activity).registerPlugin(new PopWebViewBridgeHandler(activity))
                .registerPlugin(new LogoutBridgeHandler())
                .registerPlugin(new HomePageBridgeHandler());
    }

    @Override
    public void bindController(final WebViewController webViewController) {
        webViewController.setUserAgent(JsBridge.getVersion());
    }

    @Override
    public boolean onJsDialog(final WebView webView, String url, String message) {
        this.bridge.handleWebViewUrl(url, message, new JsMessageCallback() {
            @Override
            public void sendMessage(String callbackUrl) {
                webView.loadUrl(callbackUrl);
            }
        });
        // Always true, so every JS dialog is claimed for the bridge whatever its content.
        return true;
    }

    /**
     * The host activity has to forward its onActivityResult here for the plugins to receive
     * results.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        bridge.onActivityResult(requestCode, resultCode, data);
    }

}
