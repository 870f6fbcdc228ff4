package com.jalnelix.android.lib.client.core.progress;

/**
 * Notified as bytes are transferred.
 */
public interface ProgressListener {

    /**
     * callback method.
     *
     * @param totalBytesTransferred The total number of transferred bytes.
     * @param totalSize             The total size of the transfer.
     * @param progressPercent       The progress of this download or upload.
     */
    void onProgressChanged(long totalBytesTransferred, long totalSize, float progressPercent);

}
