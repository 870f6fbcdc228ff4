/*
 * Activity base that is also a download Observer, dispatching DownloadInfo notifications the same
 * way DownloadObserver does: statusType 0 to onStartUp, 1 to onProgress, 2 to onSuccess, 3 to
 * onError, anything else ignored. The callbacks forward to the UpdateContext download listener
 * when one is set and report download stats on finish. Subclasses such as UpdateActivity override
 * them and call super first. Callbacks run on whichever thread notifies the Observable.
 */
package com.jalnelix.wdupdate.lib.ui;

import android.app.Activity;

import com.jalnelix.wdupdate.lib.UpdateContext;
import com.jalnelix.wdupdate.lib.download.DownloadInfo;
import com.jalnelix.wdupdate.lib.util.AppUtils;
import com.jalnelix.wdupdate.lib.util.Logger;
import com.jalnelix.wdupdate.lib.util.UpdateStatReporter;

import java.net.HttpURLConnection;
import java.util.Observable;
import java.util.Observer;

public class BaseActivity extends Activity implements Observer {
    // 下载过程中回调的实体类
    protected DownloadInfo downloadInfo;

    /**
     * Set in onStartUp; the finish callbacks subtract it to get the duration sent to the stats
     * report, so it is 0 if no start was seen.
     */
    private long start_time;

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof DownloadInfo) {
            downloadInfo = (DownloadInfo) arg;
            if (downloadInfo.statusType == 0) {
                onStartUp();//开始下载回调
            } else if (downloadInfo.statusType == 2) {
                onSuccess();//下载结束回调
            } else if (downloadInfo.statusType == 3) {
                onError();//下载遇到错误回调
            } else if (downloadInfo.statusType == 1) {
                onProgress();//进度更新回调
            }
        }
    }

    public void onStartUp() {
        start_time = System.currentTimeMillis();

        // update模块接入
        if(UpdateContext.getInstance().getDownloadListener() != null) {
            UpdateContext.getInstance().getDownloadListener().onDownloadStart();
        }
    }

    public void onProgress() {
        if (downloadInfo.progress > 0) {
            // Example: progress 300 of total 1200 gives 300*100.0f/1200 = 25.0, sent as 25;
            // nothing is sent while progress is 0 or less.
            int progress = (int) (downloadInfo.progress * 100.0f / downloadInfo.total);

            // update模块接入
            if(UpdateContext.getInstance().getDownloadListener() != null) {
                UpdateContext.getInstance().getDownloadListener().onDownloadProgress(progress);
            }
        }

    }

    public void onSuccess() {
        Logger.logWithTime("download and merge complete");

        // update模块接入
        if(UpdateContext.getInstance().getDownloadListener() != null) {
            // Both finish paths send the same update file path; only the status code differs,
            // HTTP_OK here and HTTP_INTERNAL_ERROR in onError.
            UpdateContext.getInstance().getDownloadListener().onDownloadFinish(HttpURLConnection.HTTP_OK, AppUtils.getUpdateFile(false).getAbsolutePath());
        }

        long costTime = System.currentTimeMillis() - start_time;
        UpdateStatReporter.reportDownloadStat(downloadInfo, true, String.valueOf(costTime));

        Logger.logWithTime("base onComplete end");
    }

    public void onError() {
        // update模块接入
        if(UpdateContext.getInstance().getDownloadListener() != null) {
            UpdateContext.getInstance().getDownloadListener().onDownloadFinish(HttpURLConnection.HTTP_INTERNAL_ERROR,
                    AppUtils.getUpdateFile(false).getAbsolutePath());
        }

        long costTime = System.currentTimeMillis() - start_time;
        UpdateStatReporter.reportDownloadStat(downloadInfo, false, String.valueOf(costTime));
    }

}
