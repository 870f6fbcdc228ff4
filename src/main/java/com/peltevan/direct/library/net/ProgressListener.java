package com.peltevan.direct.library.net;

/**
 * Receives upload progress as total bytes, current bytes and a status.
 */
@kotlin.Metadata
public interface ProgressListener {

    /**
     * 上传progress监听
     * @param total 总大小
     * @param current 当前大小
     * @param status 上传状态
     */
    void onProgress(long total, long current, int status);
}
