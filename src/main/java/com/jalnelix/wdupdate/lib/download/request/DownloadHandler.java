/*
 * Two-step download contract: prepare first, then handle the request.
 */
package com.jalnelix.wdupdate.lib.download.request;

public interface DownloadHandler {
    boolean prepare();
    void handle(DownloadRequest request);
}
