/*
 * Adapts a WDWebView to the lifecycle contract. Resume and pause call the view's own onResume and
 * onPause, stop calls WebCookieHelper.stopSync with the view's context, and destroy
 * hands the view to WDWebX5's destroy.
 */
package com.qualator.lib.webview.internal.control;

import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.WDWebX5;
import com.qualator.lib.webview.cookie.WebCookieHelper;

public class WebViewController implements WebViewLifecycle {

    private WDWebView webView;

    public WebViewController(WDWebView webView) {
        this.webView = webView;
    }

    @Override
    public void resume() {
        webView.onResume();
    }

    @Override
    public void pause() {
        webView.onPause();
    }

    @Override
    public void stop() {
        WebCookieHelper.stopSync(webView.getContext());
    }

    @Override
    public void destroy() {
        WDWebX5.getInstance().destroy(webView);
    }
}
