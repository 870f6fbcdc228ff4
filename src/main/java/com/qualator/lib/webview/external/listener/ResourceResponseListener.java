/*
 * Extends ErrorListener so one listener gets both load errors and the request and response pairs
 * the WebView reports.
 */
package com.qualator.lib.webview.external.listener;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

public interface ResourceResponseListener extends ErrorListener{

    /**
     * Passes on the response received for a request.
     */
    void onResourceResponse(WebView view, WebResourceRequest request, WebResourceResponse response);
}
