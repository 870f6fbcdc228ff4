/*
 * Supplies a WebResourceResponse for a request object or a URL string, like
 * ResourceInterceptListener but without controller binding.
 */
package com.qualator.lib.webview.external.intercept;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

public interface ResourceHandler {
    WebResourceResponse handleRequest(WebView view, WebResourceRequest request);

    WebResourceResponse handleUrl(WebView view, String url);
}
