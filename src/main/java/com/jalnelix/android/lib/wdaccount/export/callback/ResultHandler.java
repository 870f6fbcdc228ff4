/*
 * Callback with a single notification that a WDAccount operation was cancelled.
 */
package com.jalnelix.android.lib.wdaccount.export.callback;

public interface ResultHandler {

    /**
     * WDAccount 取消操作。
     */
    void onCancel();
}
