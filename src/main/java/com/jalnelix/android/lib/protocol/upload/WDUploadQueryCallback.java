package com.jalnelix.android.lib.protocol.upload;

/**
 * 上传-查询回调接口
 */
public interface WDUploadQueryCallback {
    /**
     * 成功
     */
    void onSuccess(UploadResult uploadResult);

    /**
     * 异常
     */
    void onError(UploadException e);

    /**
     * 结束
     */
    void onFinish();
}
