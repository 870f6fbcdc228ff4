/*
 * Receives page lifecycle and chrome events from the WebView, from page start through progress and
 * title to finish. Two methods decide outcomes: a boolean for overriding URL loads and a callback
 * for answering geolocation prompts.
 */
package com.qualator.lib.webview.external.listener;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.WebView;

/*
    代理webview的生命周期、标题接收等
 */
public interface ChromeHandler {
    void onPageStarted(WebView webView, String url, Bitmap favicon);

    void onPageFinished(WebView webView, String url);

    void onProgressChanged(WebView webView, int newProgress);

    void onReceivedTitle(WebView webView, String title);

    void doUpdateVisitedHistory();

    boolean shouldOverrideUrlLoading(WebView webView, String url);

    void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback);
}
