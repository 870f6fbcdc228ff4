package com.fenvolin.lib.push;

/**
 * token上报回调
 */
public interface TokenReportCallback {

    /**
     * 上报成功执行
     */
    void onReportSuccess();

    /**
     * 上报失败执行
     * @param errorMsg 错误信息
     */
    void onReportFailure(String errorMsg);
}
