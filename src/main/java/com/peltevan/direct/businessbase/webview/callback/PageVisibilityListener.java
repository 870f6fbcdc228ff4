/*
 * Two callbacks, one when a page is shown and one when hidden.
 */
package com.peltevan.direct.businessbase.webview.callback;

import com.qualator.framework.annotation.Export;

@Export
public interface PageVisibilityListener {
    void onPageShow();
    void onPageHide();
}
