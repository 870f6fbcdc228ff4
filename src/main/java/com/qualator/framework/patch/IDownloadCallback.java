/*
 * Callback given to a download delegate, receiving either the downloaded file or an error text.
 */
package com.qualator.framework.patch;

import com.qualator.framework.annotation.Export;

import java.io.File;
import java.io.Serializable;

@Export
public interface IDownloadCallback extends Serializable {

    void onDownloadSuccess(File path);

    void onDownloadFail(String error);

}
