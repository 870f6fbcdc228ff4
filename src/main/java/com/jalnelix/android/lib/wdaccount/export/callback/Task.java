/*
 * Work item handed to ServiceEventListener callbacks; DefaultEventListener calls execute on it.
 */
package com.jalnelix.android.lib.wdaccount.export.callback;

/**
 * WDAccount消息回调中会携带 Task对象。
 */
public interface Task {
    void execute();
}
