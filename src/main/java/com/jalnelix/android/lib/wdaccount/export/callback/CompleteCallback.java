package com.jalnelix.android.lib.wdaccount.export.callback;

/**
 * 操作完成回调接口。
 */
public interface CompleteCallback {
    /**
     * 操作完成
     */
    void onComplete();
}
