/*
 * Forwards protocol data that arrives through a JavaScript interface to a JsDialogListener,
 * together with the current page URL. Each instance serves the one web view type chosen by its
 * constructor. handleData checks that this view is not destroyed and that the listener is set;
 * otherwise it logs and drops the data.
 */
package com.qualator.lib.webview.internal;

import android.util.Log;

import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.external.JsDialogListener;
import com.qualator.lib.webview.system.SystemWebView;

/**
 * Handle Js Protocol
 */
public class JsProtocolHandler {

    private JsDialogListener handler;
    private WDWebView webView;
    private SystemWebView systemWebView;

    public JsProtocolHandler(JsDialogListener handler, WDWebView webView) {
        this.handler = handler;
        this.webView = webView;
    }

    public JsProtocolHandler(JsDialogListener handler, SystemWebView webView) {
        this.handler = handler;
        this.systemWebView = webView;
    }

    /**
     * For a SystemWebView the listener receives null as the view, so only the URL identifies the
     * page.
     */
    public void handleData(String data) {
        if (webView != null && !webView.isDestroyed() && handler != null) {
            Log.d("WDWebView", "JavaScriptInterface channel handle protocol data");
            handler.onJsDialog(webView, webView.getUrl(), data);
        } else if (systemWebView != null && !systemWebView.isDestroyed() && handler != null) {
            Log.d("WDWebView", "JavaScriptInterface channel handle protocol data");
            handler.onJsDialog(null, systemWebView.getUrl(), data);
        } else {
            Log.d("WDWebView", "WebView is null or WebView has destroyed");
        }
    }
}
