/*
 * Host-supplied downloader for patch files, taking request parameters in a Bundle and reporting
 * through the callback.
 */
package com.qualator.framework.patch;

import android.os.Bundle;

import com.qualator.framework.annotation.Export;

import java.io.Serializable;

/**
 * 补丁文件下载接口 <br/>
 */
@Export
public interface IDownloadDelegate extends Serializable {
    void downloadFile(Bundle parameters, IDownloadCallback callback);
}
