/*
 * Receives the outcome of downloading one patch, described by patchServerInfo. On success it
 * reports the patch to the monitor and hands the file and context to the patch installer. On
 * failure it reports the error and logs the patch's md5.
 */
package com.qualator.framework.patch;

import android.content.Context;

import com.qualator.framework.monitor.Monitor;

import java.io.File;

final class PatchDownloadCallback implements IDownloadCallback {

    final PatchManager.PatchServerInfo patchServerInfo;

    final Context context;

    PatchDownloadCallback(PatchManager.PatchServerInfo patchServerInfo, Context context) {
        this.patchServerInfo = patchServerInfo;
        this.context = context;
    }

    @Override
    public void onDownloadSuccess(final File file) {

        // The report is sent before the installer runs, so it does not depend on how installation
        // turns out.
        Monitor.reportPatchApplied(patchServerInfo);
        PatchInstaller.onDownloadComplete(context, patchServerInfo, file);
    }

    @Override
    public void onDownloadFail(String error) {

        Monitor.reportPatchFailure(patchServerInfo, error);
        PatchInstaller.logger.error("download patch file error, patch:" + patchServerInfo.md5);
    }
}
