/*
 * Bridges the platform WebViewClient to an X5 WebViewClient delegate for a SystemWebView. Each
 * callback is forwarded with a null view, and its request, response, error and SSL objects are
 * converted through SystemWebAdapter. Notification callbacks (page start and finish, errors) reach
 * both the delegate and the platform default. Decision callbacks (URL override, request
 * interception, SSL errors, history) go only to the delegate when one is set. isBlocked exposes
 * the delegate's page state to SystemWebView's blank-page check.
 */
package com.qualator.lib.webview.system;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualator.lib.webview.internal.WDWebViewClient;

public class SysWebViewClient extends WebViewClient {

    /**
     * May be null; every callback then falls back to the platform WebViewClient.
     */
    com.tencent.smtt.sdk.WebViewClient wdWebViewClient;

    public SysWebViewClient(com.tencent.smtt.sdk.WebViewClient webViewClient) {
        this.wdWebViewClient = webViewClient;
    }

    /**
     * Returns the WDWebViewClient's isPageFinished value, so the blank-page check fires when it is
     * true; any other or missing delegate gives false.
     */
    public boolean isBlocked() {
        if (wdWebViewClient != null && wdWebViewClient instanceof WDWebViewClient) {
            return ((WDWebViewClient) wdWebViewClient).isPageFinished();
        } else {
            return false;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (wdWebViewClient != null) {
            // The delegate's decision is returned as is; true tells the platform not to load the
            // URL itself.
            return wdWebViewClient.shouldOverrideUrlLoading(null, url);
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (wdWebViewClient != null) {
            wdWebViewClient.onPageStarted(null, url, favicon);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (wdWebViewClient != null) {
            wdWebViewClient.onPageFinished(null, url);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (wdWebViewClient != null) {
            // The delegate's response is converted by SystemWebAdapter.toSystemResponse; a null
            // result lets the platform load the resource itself.
            return SystemWebAdapter.toSystemResponse(wdWebViewClient.shouldInterceptRequest(null, url));
        } else {
            return super.shouldInterceptRequest(view, url);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (wdWebViewClient != null) {
            // Request-based overload: the request is converted to X5 before the delegate sees it,
            // and the response is converted back afterwards.
            return SystemWebAdapter.toSystemResponse(wdWebViewClient.shouldInterceptRequest(null, SystemWebAdapter.toX5Request(request)));
        } else {
            return super.shouldInterceptRequest(view, request);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (wdWebViewClient != null) {
            wdWebViewClient.onReceivedError(null, errorCode, description, failingUrl);
        }
        // The platform default always runs, after the delegate.
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (wdWebViewClient != null) {
            wdWebViewClient.onReceivedError(null, SystemWebAdapter.toX5Request(request), SystemWebAdapter.toX5Error(error));
        }
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (wdWebViewClient != null) {
            wdWebViewClient.onReceivedHttpError(null, SystemWebAdapter.toX5Request(request), SystemWebAdapter.toX5Response(errorResponse));
        }
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (wdWebViewClient != null) {
            // With a delegate, super is skipped, so the delegate decides through the adapted
            // handler whether to proceed or cancel.
            wdWebViewClient.onReceivedSslError(null, SystemWebAdapter.toX5SslErrorHandler(handler), SystemWebAdapter.toX5SslError(error));
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (wdWebViewClient != null) {
            // With a delegate present, the platform default isn't called.
            wdWebViewClient.doUpdateVisitedHistory(null, url, isReload);
        } else {
            super.doUpdateVisitedHistory(view, url, isReload);
        }
    }
}
