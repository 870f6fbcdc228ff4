/*
 * Default pre-download step and dispatcher: prepare makes sure the APK directory exists, that
 * there is enough space and that the directory has file permissions, and handle passes a valid
 * request on to the DownloadManager singleton.
 */
package com.jalnelix.wdupdate.lib.download.request;

import com.jalnelix.wdupdate.lib.download.DownloadManager;
import com.jalnelix.wdupdate.lib.util.AppUtils;
import com.jalnelix.wdupdate.lib.util.FileUtils;
import com.jalnelix.wdupdate.lib.util.Logger;

import java.io.File;

/**
 * 默认下载前置操作
 */
public class DefaultDownloadHandler implements DownloadHandler {

    public DefaultDownloadHandler() {
    }

    @Override
    public boolean prepare() {
        File newDir = new File(AppUtils.getApkDirPath());
        if (!newDir.exists()) //判断目录是否存在，不存在则创建
        {
            newDir.mkdirs();
        }
        // Low space stops here with a log entry and a toast; returning false makes
        // DownloadRequest.start skip handle.
        if (!FileUtils.hasEnoughSpace()) {
            Logger.error("磁盘空间不足，请删除部分文件后重试");
            AppUtils.showToast("磁盘空间不足，请删除部分文件后重试");
            return false;
        }
        FileUtils.grantFilePermission(newDir);
        return true;
    };

    @Override
    public void handle(DownloadRequest request) {
        if (request != null && request.isValid()) {
            DownloadManager.getInstance().startDownload(request.updateResponse, request.observer, request.silent);
        }
    }
}
