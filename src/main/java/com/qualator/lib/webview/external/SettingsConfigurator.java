/*
 * Adjusts the given WebSettings and returns the settings object to use.
 */
package com.qualator.lib.webview.external;

import com.tencent.smtt.sdk.WebSettings;

public interface SettingsConfigurator {
    WebSettings configure(WebSettings webSettings);
}
