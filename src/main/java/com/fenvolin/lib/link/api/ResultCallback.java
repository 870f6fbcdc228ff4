package com.fenvolin.lib.link.api;

/**
 * The outcome of one send. Each registered callback is invoked at most once.
 */
public interface ResultCallback {
    /**
     * 操作成功
     */
    public void onSuccess();

    /**
     * 操作失败
     * @param code 错误码
     * @param message 错误信息
     */
    public void onFailed(int code, String message);
}
