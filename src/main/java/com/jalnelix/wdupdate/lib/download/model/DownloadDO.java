/*
 * Holds the URL of a plain file download; toString prints it under the label fileUrl.
 */
package com.jalnelix.wdupdate.lib.download.model;

/**
 * 一般文件下载类
 */
public class DownloadDO {
    private String url;

    public DownloadDO() {
    }

    @Override
    public String toString() {
        return "DownloadDO{" +
                "fileUrl='" + url + '\'' +
                '}';
    }

    public String getUrl() {
        return url;
    }
}
