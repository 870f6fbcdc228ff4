/*
 * Events for a multi-part download: per-part success, failure and progress, overall progress, and
 * a final failure or success report with the cost time.
 */
package com.jalnelix.android.lib.protocol.download;

import java.io.File;

public interface WDMultiDownloadCallback {

    void onPartSuccess(int i, File file, long downloadSize, long startOffset);

    void onPartFail(int i, Throwable e);

    void onPartDownloadProgress(int taskNum, long doneLen, long length, float progress, long speed);

    void onDownloadProgress(int done, int length, float speed, long taskSpeed);

    void onFail(Throwable e);

    void onSuccess(File file, long costTime);
}
