package com.jalnelix.wdupdate.lib.download;

/**
 * Host callback for a download: start, percent progress, and the end with an HTTP-style code and
 * the update file path.
 */
public interface DownloadListener {

    void onDownloadStart();

    void onDownloadProgress(int progress);

    void onDownloadFinish(int code, String filePath);
}
