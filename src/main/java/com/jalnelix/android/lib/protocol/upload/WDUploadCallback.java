package com.jalnelix.android.lib.protocol.upload;

import java.io.File;

/**
 * 上传回调接口
 */
public interface WDUploadCallback {

    /**
     * 上传成功回调
     *
     * @param file         文件
     * @param uploadResult 上传返回值
     */
    void onSuccess(File file, UploadResult uploadResult);

    /**
     * 上传错误回调
     *
     * @param file      文件
     * @param exception 异常
     */
    void onError(File file, UploadException exception);

    /**
     * 上传结束回调
     *
     * @param file 文件
     */
    void onFinish(File file);
}
