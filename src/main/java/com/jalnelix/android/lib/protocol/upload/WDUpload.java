/*
 * Offers the public entry point to the upload library as a lazily created singleton whose methods
 * each forward straight to a static method of WDUploadImpl. The instance has no fields, so
 * settings such as the upload provider, size limits and extension checks go through those static
 * calls. A caller sets limits per UploadFileType, gets a request from createRequest, then uploads
 * one file or a batch, either synchronously or asynchronously, and can cancel by request object or
 * by tag. The video query methods pass a video URL and a transcode status through to WDUploadImpl,
 * returning an UploadResult or reporting to a callback.
 */
package com.jalnelix.android.lib.protocol.upload;

import android.content.Context;

import java.io.File;
import java.util.Map;

public class WDUpload {
    /**
     * volatile so a thread that reads a non-null reference also sees the fully constructed object
     * under the Java memory model.
     */
    private static volatile WDUpload sInstance;

    private WDUpload() {}

    /**
     * Double-checked locking: reads without the lock return once the instance exists, and the
     * check inside the lock keeps two racing threads from creating two instances.
     */
    public static WDUpload getInstance() {
        if (sInstance != null) {
            return sInstance;
        }

        if (sInstance == null) {
            synchronized (WDUpload.class) {
                if (sInstance == null) {
                    sInstance = new WDUpload();
                }
            }
        }

        return sInstance;
    }

    public Map<String, String> getAccessPrivateImageHeaders(Context context) {
        return WDUploadImpl.getAccessPrivateImageHeaders(context);
    }

    public void setUploadProvider(UploadProvider uploadProvider) {
        WDUploadImpl.setUploadProvider(uploadProvider);
    }

    public UploadProvider getUploadProvider() {
        return WDUploadImpl.getUploadProvider();
    }

    public WDUploadRequest createRequest() {
        return WDUploadImpl.createRequest();
    }

    /**
     * Each limit setter takes the UploadFileType it applies to alongside the value.
     */
    public void setMaxDirectTotalSize(long maxDirectTotalSize, UploadFileType fileType) {
        WDUploadImpl.setMaxDirectTotalSize(maxDirectTotalSize, fileType);
    }

    public void setMaxChunkTotalSize(long maxChunkTotalSize, UploadFileType fileType) {
        WDUploadImpl.setMaxChunkTotalSize(maxChunkTotalSize, fileType);
    }

    public void setMinChunkSize(long minChunkSize, UploadFileType fileType) {
        WDUploadImpl.setMinChunkSize(minChunkSize, fileType);
    }

    public void setMaxChunkSize(long maxChunkSize, UploadFileType fileType) {
        WDUploadImpl.setMaxChunkSize(maxChunkSize, fileType);
    }

    public void setStrictFileExtensionValidate(boolean validate, UploadFileType fileType) {
        WDUploadImpl.setStrictFileExtensionValidate(validate, fileType);
    }

    /**
     * This overload passes no file type, calling WDUploadImpl's matching overload.
     */
    public void setStrictFileExtensionValidate(boolean validate) {
        WDUploadImpl.setStrictFileExtensionValidate(validate);
    }

    /**
     * Returns the result directly or throws UploadException, while uploadAsync returns nothing.
     */
    public UploadResult uploadSync(WDUploadRequest request) throws UploadException {
        return WDUploadImpl.uploadSync(request);
    }

    public void uploadAsync(WDUploadRequest request) {
        WDUploadImpl.uploadAsync(request);
    }

    /**
     * The result map is keyed by each uploaded File.
     */
    public Map<File, UploadResult> uploadBatchSync(WDUploadRequest request) throws UploadException {
        return WDUploadImpl.uploadBatchSync(request);
    }

    public void uploadBatchAsync(WDUploadRequest request) {
        WDUploadImpl.uploadBatchAsync(request);
    }

    public void cancel(WDUploadRequest request) {
        WDUploadImpl.cancel(request);
    }

    /**
     * Cancels by a tag string instead of by a request object.
     */
    public void cancel(String tag) {
        WDUploadImpl.cancel(tag);
    }

    public UploadResult queryVideoSync(Context context, String videoUrl, String transcodeStatus) throws UploadException {
        return WDUploadImpl.queryVideoSync(context, videoUrl, transcodeStatus);
    }

    public void queryVideoAsync(Context context, String videoUrl, String transcodeStatus, WDUploadQueryCallback callback) {
        WDUploadImpl.queryVideoAsync(context, videoUrl, transcodeStatus, callback);
    }
}
