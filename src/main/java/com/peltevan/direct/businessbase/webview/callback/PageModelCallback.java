/*
 * Receives the ShareModel for a page once it is available, through a single callback.
 */
package com.peltevan.direct.businessbase.webview.callback;

import com.peltevan.direct.businessbase.webview.model.ShareModel;
import com.qualator.framework.annotation.Export;

@Export
public interface PageModelCallback {

    /**
     * 收到PageModel信息
     * @param model
     */
    void onPageModelReady(ShareModel model);
}
