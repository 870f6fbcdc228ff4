/*
 * Restates every WDMultiDownloadCallback method unchanged and adds the WDUIThread marker, whose
 * comment ties such callbacks to the UI thread; it declares nothing new.
 */
package com.jalnelix.android.lib.protocol.download;

import java.io.File;

public interface WDMultiDownloadUICallback extends WDMultiDownloadCallback, WDUIThread {
    @Override
    void onPartSuccess(int i, File file, long downloadSize, long startOffset);

    @Override
    void onPartFail(int i, Throwable e);

    @Override
    void onPartDownloadProgress(int taskNum, long doneLen, long length, float progress, long speed);

    @Override
    void onDownloadProgress(int done, int length, float speed, long taskSpeed);

    @Override
    void onFail(Throwable e);

    @Override
    void onSuccess(File file, long costTime);
}
