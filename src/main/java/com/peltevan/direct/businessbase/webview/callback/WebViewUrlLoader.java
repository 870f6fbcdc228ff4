/*
 * A ChromeHandler that can also be asked to start loading a given URL.
 */
package com.peltevan.direct.businessbase.webview.callback;

import com.qualator.framework.annotation.Export;
import com.qualator.lib.webview.external.listener.ChromeHandler;

@Export
public interface WebViewUrlLoader extends ChromeHandler {
    void startLoadUrl(String url);
}
