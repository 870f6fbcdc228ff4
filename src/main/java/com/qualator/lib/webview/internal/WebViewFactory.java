package com.qualator.lib.webview.internal;

import android.app.Activity;

import com.qualator.lib.webview.WDWebView;

/**
 * Makes the X5 web view that a WebViewController gets when no view is supplied.
 */
public class WebViewFactory {
    private static final WebViewFactory INSTANCE = new WebViewFactory();

    public static WebViewFactory getInstance() {
        return INSTANCE;
    }

    public WDWebView create(Activity activity) {
        return new WDWebView(activity);
    }
}
