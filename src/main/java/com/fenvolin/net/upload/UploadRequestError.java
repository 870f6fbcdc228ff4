/*
 * Failure the upload code raises itself, for a missing file, unreadable part data or a failed
 * merge.
 */
package com.fenvolin.net.upload;

import com.fenvolin.net.excepiton.RequestError;

/**
 * 上传数据请求错误
 */
public class UploadRequestError extends RequestError {
	
    public UploadRequestError(Throwable cause) {
        super(cause);
    }
    
    public UploadRequestError(String msg) {
        super(msg);
    }

}
