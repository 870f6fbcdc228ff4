/*
 * Receives one upload's events: start, progress, and success with a parsed result or failure with
 * the reported path.
 */
package com.fenvolin.net.upload;

interface UploadListener {
    
    void onStart();

    void onFailure(String filePath, Throwable error);

    void onSuccess(String filePath, MediaType.UploadResult result);
    
    void onProgress(long percent, long total);
    
}
