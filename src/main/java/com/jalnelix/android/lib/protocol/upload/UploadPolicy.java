package com.jalnelix.android.lib.protocol.upload;

/**
 * 上传策略：AUTO(自动), DIRECT(直传), CHUNK(分片)
 */
public enum UploadPolicy {
    /**
     * Used as the caller's choice between direct and chunked upload, or leaving the choice
     * automatic.
     */
    AUTO, DIRECT, CHUNK
}
