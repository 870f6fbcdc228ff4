package com.jalnelix.android.lib.protocol.upload;

/**
 * 上传进度监听
 */
public interface WDUploadProgressListener {
    /**
     * 上传进度回调
     *
     * @param uploaded 已上传Byte数
     * @param total    总共Byte数
     * @param percent  进度百分比
     */
    void onProgress(final long uploaded, final long total, final float percent);
}
