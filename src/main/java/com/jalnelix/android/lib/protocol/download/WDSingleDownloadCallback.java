/*
 * Events for a single-link download: progress updates, plus a failure or success report carrying
 * the cost time.
 */
package com.jalnelix.android.lib.protocol.download;

import java.io.File;

public interface WDSingleDownloadCallback {
    void onDownloadProgress(long cellMb, long length, float progress, long speed);

    void onFail(Throwable e);

    void onSuccess(File file, long costTime);
}
