/*
 * Two callbacks for the user's choice on an update prompt: confirm or cancel.
 */
package com.jalnelix.wdupdate.lib.ui;

public interface UpdateListener {

    /**
     * 确认更新时
     */
    void onConfirm();

    /**
     * 取消更新时
     */
    void onCancel();
}
