/*
 * Adapts a SystemWebView to the lifecycle contract. Resume and pause go to the view's onResume and
 * onPause, and the first pause also reports init statistics. stop calls
 * WebCookieHelper.stopSync with the view's context, and destroy passes the view to WDWebX5's
 * destroy.
 */
package com.qualator.lib.webview.system;

import com.qualator.lib.webview.WDWebX5;
import com.qualator.lib.webview.cookie.WebCookieHelper;
import com.qualator.lib.webview.internal.control.WebViewLifecycle;

public class SystemWebViewController implements WebViewLifecycle {

    private SystemWebView webView;

    public SystemWebViewController(SystemWebView webView) {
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
