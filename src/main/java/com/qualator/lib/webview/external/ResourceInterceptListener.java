/*
 * Controller-bound hook that may supply a WebResourceResponse for either a request object or a
 * bare URL string.
 */
package com.qualator.lib.webview.external;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

public interface ResourceInterceptListener  extends WebEventListener{
    WebResourceResponse interceptRequest(WebView view, WebResourceRequest request);

    WebResourceResponse interceptUrl(WebView view, String url);
}
