package com.jalnelix.android.lib.ut.core.upload;

/**
 * 上报反馈的模版类
 */
public abstract class BaseReporter<T> implements Reporter<T> {


}
