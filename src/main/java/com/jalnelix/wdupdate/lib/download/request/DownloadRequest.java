/*
 * Carries a download's handler, update data, silent flag, observer and plain-file target, copied
 * from a DownloadRequestBuilder at construction. start runs the handler's prepare and calls its
 * handle only if prepare returns true.
 */
package com.jalnelix.wdupdate.lib.download.request;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.jalnelix.wdupdate.lib.download.model.DownloadDO;
import com.jalnelix.wdupdate.lib.update.UpdateResponse;

import java.util.Observer;

/**
 * 下载请求参数类
 */
public class DownloadRequest {
    public DownloadHandler handler;
    public UpdateResponse updateResponse;
    public boolean silent = false;
    public Observer observer;
    public DownloadDO downloadDO;

    public DownloadRequest(DownloadRequestBuilder builder) {
        handler = builder.getHandler();
        updateResponse = builder.getUpdateResponse();
        silent = builder.isSilent();
        observer = builder.getObserver();
        downloadDO = builder.getDownloadDO();
    }

    /**
     * The handler must be non-null; a false prepare drops the request without any observer
     * callback.
     */
    public void start() {
        if (handler.prepare()) {
            handler.handle(this);
        }
    }

    /**
     * Valid when there is an update with a non-empty apkUrl or a file target whose URL is http or
     * https, and in either case an observer to report to.
     */
    public boolean isValid() {
        boolean avaliableUpdate = updateResponse != null && !TextUtils.isEmpty(updateResponse.apkUrl);
        boolean avaliableFile = downloadDO != null && URLUtil.isNetworkUrl(downloadDO.getUrl());
        return (avaliableUpdate || avaliableFile) && observer != null;
    }
}
