package com.peltevan.direct.library.net;

import android.content.Context;

import com.peltevan.direct.library.net.impl.UploadedFileInfo;

import java.io.File;

/**
 * createDownload uploads the file. The result arrives through the callback and progress through
 * the listener.
 */
@kotlin.Metadata
public interface DownloadFactory {

    /**
     * 上传文件
     *
     * @param context  Context
     * @param file     带上传文件
     * @param store    文件命名策略
     * @param callback 回调
     * @param listener 进度监听
     * @return Task 上传task
     */
    Task createDownload(Context context, File file, FileStore store, ResultCallback<UploadedFileInfo> callback, ProgressListener listener);
}
