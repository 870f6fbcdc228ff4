package com.peltevan.direct.businessbase.webview.callback;

import com.qualator.framework.annotation.Export;

/**
 * Web页面加载事件
 */
@Export
public interface PageLoadListener {
    /**
     * 页面开始加载
     */
    void onLoadPageStart();

    /**
     * 页面加载完成
     */
    void onLoadPageFinished();

    /**
     * 页面加载进度
     *
     * @param progress 当前进度
     */
    void onLoadProgressChanged(int progress, int mode);
}
