/*
 * Receives a download request's URL, user agent, disposition, MIME type and length.
 */
package com.qualator.lib.webview.external.listener;

/**
 * 接收 WebView 的下载请求
 */
public interface DownloadHandler  {

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

}
