/*
 * Signals a failed upload with an int code and a message. It can also carry the file being
 * uploaded and the server's UploadResult, and the trace id is read from that result.
 */
package com.jalnelix.android.lib.protocol.upload;

import java.io.File;

/**
 * 上传出错：错误码和信息，出错的文件，服务端有返回时带上 {@link UploadResult}
 */
public class UploadException extends Exception {
    private int code;
    private File currentFile;
    private UploadResult uploadResult;

    public UploadException(int code, String message) {
        super(message);
        this.code = code;
    }

    public UploadException(UploadResult result) {
        // Takes code and message from the result, so a null result throws NullPointerException
        // before any field is set.
        this(result.getCode(), result.getMessage());
        this.uploadResult = result;
    }

    public int getCode() {
        return code;
    }

    public File getCurrentFile() {
        return currentFile;
    }

    public void setCurrentFile(File currentFile) {
        this.currentFile = currentFile;
    }

    public UploadResult getUploadResult() {
        return uploadResult;
    }

    public void setUploadResult(UploadResult uploadResult) {
        this.uploadResult = uploadResult;
    }

    public String getTraceId() {
        // Null unless a result was attached by the second constructor or by the setter.
        return uploadResult != null ? uploadResult.getTraceId() : null;
    }
}
