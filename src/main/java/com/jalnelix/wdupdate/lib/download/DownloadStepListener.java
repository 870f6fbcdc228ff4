/*
 * Callback contract for numbered download steps, failures with a code and message, and completion.
 */
package com.jalnelix.wdupdate.lib.download;

public interface DownloadStepListener {

    void onStep(int step);

    void onFailure(int code, String msg);

    void onFinish();
}
