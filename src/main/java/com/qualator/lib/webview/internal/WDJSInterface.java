package com.qualator.lib.webview.internal;

import android.webkit.JavascriptInterface;

/**
 * window.WDJSInterface: pages hand protocol data (a kdbridge:// URL) to the native side.
 */
public class WDJSInterface {
    private final JsProtocolHandler handler;

    public WDJSInterface(JsProtocolHandler handler) {
        this.handler = handler;
    }

    @JavascriptInterface
    public void handleData(String data) {
        handler.handleData(data);
    }
}
