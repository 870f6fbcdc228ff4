package com.jalnelix.android.lib.wdaccount.export.callback;

import android.os.Bundle;

/**
 * 定义WDAccount事件的监听接口。
 */
public interface ServiceEventListener {

    /**
     * WDAccount开始回调
     *
     * @param task 内部可调execute()方法
     */
    void onAccountStart(Task task);

    /**
     * WDAccount 成功回调
     *
     * @param task 内部可调execute()方法
     */
    void onAccountSuccess(Task task);

    /**
     * WDAccount 失败回调
     *
     * @param task 内部可调execute()方法
     */
    void onAccountFail(Task task);

    /**
     * WDAccount 取消回调
     *
     * @param task 内部可调execute()方法
     */
    void onAccountCancel(Task task);

    /**
     * WDAccount 超时回调
     *
     * @param task 内部可调execute()方法
     */
    void onAccountTimeout(Task task);

    /**
     * WDAccount 业务结束。
     *
     * @param task 内部可调execute()方法
     */
    void onAccountDone(Task task);

    /**
     * WDAccount 内部返回一些其他业务消息。
     *
     * @param task   内部可调execute()方法
     * @param type   消息发送方类型，例如service
     * @param target 消息发送方target，例如ACLogoutService
     * @param data   消息数据
     */
    void onServiceMessage(Task task, String type, String target, Bundle data);
}
