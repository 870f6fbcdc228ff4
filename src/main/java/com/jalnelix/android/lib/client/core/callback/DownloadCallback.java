/*
 * Callback for a download: success gets the response and output file, failure gets the error, and
 * progress reporting is optional.
 */
package com.jalnelix.android.lib.client.core.callback;

import com.jalnelix.android.lib.client.core.Response;

import java.io.File;

public abstract class DownloadCallback{

    public abstract void onSuccess(Response response, File out);

    public abstract void onFail(Throwable e);

    public void onDownloadProgress(long downloaded,long totalBytes,float leftTime,long speed){
    }

}
