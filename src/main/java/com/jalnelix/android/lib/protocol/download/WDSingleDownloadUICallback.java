/*
 * Restates the three WDSingleDownloadCallback methods unchanged and adds the WDUIThread marker for
 * UI-thread delivery.
 */
package com.jalnelix.android.lib.protocol.download;

import java.io.File;

public interface WDSingleDownloadUICallback extends WDSingleDownloadCallback,WDUIThread {
    @Override
    void onDownloadProgress(long cellMb, long length, float progress, long speed);

    @Override
    void onFail(Throwable e);

    @Override
    void onSuccess(File file, long costTime);
}
