/*
 * Fluent builder for DownloadRequest: create seeds the update response, each setter returns the
 * builder for chaining, and build hands the builder itself to the DownloadRequest constructor,
 * which reads every value back through the getters. Values left unset stay null, and silent stays
 * false.
 */
package com.jalnelix.wdupdate.lib.download.request;

import com.jalnelix.wdupdate.lib.download.model.DownloadDO;
import com.jalnelix.wdupdate.lib.update.UpdateResponse;

import java.util.Observer;

/**
 * 下载请求参数构建类
 */
public class DownloadRequestBuilder {
    private DownloadHandler handler;
    private UpdateResponse updateResponse;
    private boolean silent;
    private Observer observer;
    private DownloadDO downloadDO;

    /**
     * Private, so instances start from create.
     */
    private DownloadRequestBuilder() {
    }

    /**
     * A null updateResponse is accepted here; DownloadRequest.isValid decides later whether the
     * request can run.
     */
    public static DownloadRequestBuilder create(UpdateResponse updateResponse){
        return new DownloadRequestBuilder().setUpdateResponse(updateResponse);
    }

    public DownloadRequestBuilder setHandler(DownloadHandler handler) {
        this.handler = handler;
        return this;
    }

    public DownloadRequestBuilder setUpdateResponse(UpdateResponse updateResponse) {
        this.updateResponse = updateResponse;
        return this;
    }

    public DownloadRequestBuilder setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public DownloadRequestBuilder setObserver(Observer observer) {
        this.observer = observer;
        return this;
    }

    public DownloadRequest build() {
        return new DownloadRequest(this);
    }

    /**
     * The getters serve the DownloadRequest constructor, which copies each value at build time, so
     * setter calls after build do not change a request already built.
     */
    public DownloadHandler getHandler() {
        return handler;
    }

    public UpdateResponse getUpdateResponse() {
        return updateResponse;
    }

    public boolean isSilent() {
        return silent;
    }

    public Observer getObserver() {
        return observer;
    }

    public DownloadDO getDownloadDO() {
        return downloadDO;
    }
}
