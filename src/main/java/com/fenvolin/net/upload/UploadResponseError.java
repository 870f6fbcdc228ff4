/*
 * Failure built from a server reply that lacks ret_code or carries a ret_code other than success
 * or repeat.
 */
package com.fenvolin.net.upload;

import com.fenvolin.net.excepiton.RequestError;

/**
 * 上传数据响应内容错误
 */
public class UploadResponseError extends RequestError {

    public UploadResponseError(Throwable cause) {
        super(cause);
    }
    
    public UploadResponseError(String msg) {
        super(msg);
    }

}
