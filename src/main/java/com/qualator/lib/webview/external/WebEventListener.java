/*
 * Base for listeners that are handed a WebViewController through bindController.
 */
package com.qualator.lib.webview.external;

import com.qualator.lib.webview.WebViewController;

public interface WebEventListener {
    void bindController(WebViewController viewController);
}
