/*
 * Listener for a page's JavaScript dialogs, given URL and message, returning a boolean.
 */
package com.qualator.lib.webview.external;

import com.tencent.smtt.sdk.WebView;

public interface JsDialogListener extends WebEventListener {
    boolean onJsDialog(WebView webView, String url, String message);

}
