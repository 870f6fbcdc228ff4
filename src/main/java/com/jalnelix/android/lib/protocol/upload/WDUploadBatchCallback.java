/*
 * Batch upload callbacks: files with their results on success, the failing file with earlier
 * successes on error, successes when finished.
 */
package com.jalnelix.android.lib.protocol.upload;

import java.io.File;
import java.util.List;

public interface WDUploadBatchCallback {
    void onBatchSuccess(List<File> files, List<UploadResult> uploadResultList);

    void onBatchError(List<File> successFileList, File file, UploadException e);

    void onBatchFinish(List<File> successFileList);
}
