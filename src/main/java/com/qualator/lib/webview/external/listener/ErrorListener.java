/*
 * Receives load failures from the WebView: main-frame errors by code and URL, SSL errors with a
 * handler that decides whether to proceed, and per-resource errors. It also receives a notice that
 * the page was reset.
 */
package com.qualator.lib.webview.external.listener;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;

public interface ErrorListener {

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

    void onReceivedResourceError(WebView view, WebResourceRequest request, WebResourceError error);

    void onPageReset();
}
