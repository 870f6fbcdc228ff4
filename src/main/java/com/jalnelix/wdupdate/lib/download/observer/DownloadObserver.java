/*
 * Turns Observable notifications that carry a DownloadInfo into lifecycle callbacks: statusType 0
 * goes to onStart, 1 to onProgress, 2 to onSuccess and 3 to onError, and any other value or
 * argument type is ignored. Each callback forwards to the download listener held by the
 * UpdateContext singleton when one is set. The two finish callbacks also report download stats
 * with the time elapsed since startTime. Subclasses override the callbacks and call super to keep
 * this behaviour, reading the latest notification from downloadInfo.
 */
package com.jalnelix.wdupdate.lib.download.observer;

import com.jalnelix.wdupdate.lib.UpdateContext;
import com.jalnelix.wdupdate.lib.download.DownloadInfo;
import com.jalnelix.wdupdate.lib.util.AppUtils;
import com.jalnelix.wdupdate.lib.util.Logger;
import com.jalnelix.wdupdate.lib.util.UpdateStatReporter;

import java.net.HttpURLConnection;
import java.util.Observable;
import java.util.Observer;

/**
 * 下载监听
 */

public class DownloadObserver implements Observer {
    // 下载过程中回调的实体类
    protected DownloadInfo downloadInfo;
    // 下载开始时间
    private long startTime;

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof DownloadInfo) {
            downloadInfo = (DownloadInfo) arg;
            if (downloadInfo.statusType == 0) {
                onStart();//开始下载回调
            } else if (downloadInfo.statusType == 2) {
                onSuccess();//下载结束回调
            } else if (downloadInfo.statusType == 3) {
                onError();//下载遇到错误回调
            } else if (downloadInfo.statusType == 1) {
                onProgress();//进度更新回调
            }
        }
    }

    public void onStart() {
        startTime = System.currentTimeMillis();

        // update模块接入
        if(UpdateContext.getInstance().getDownloadListener() != null) {
            UpdateContext.getInstance().getDownloadListener().onDownloadStart();
        }
    }

    public void onProgress() {
        if (downloadInfo.progress > 0) {
            // Integer percent, e.g. progress 512 of total 2048 gives 512*100.0f/2048 = 25.0,
            // truncated to 25; nothing is sent while progress is 0 or less.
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
            // Success sends HTTP_OK with the update file path from AppUtils.getUpdateFile(false);
            // onError sends HTTP_INTERNAL_ERROR with the same path.
            UpdateContext.getInstance().getDownloadListener().onDownloadFinish(HttpURLConnection.HTTP_OK, AppUtils.getUpdateFile(false).getAbsolutePath());
        }

        // The duration is only meaningful if onStart ran first on this observer, since startTime
        // is otherwise still 0.
        long costTime = System.currentTimeMillis() - startTime;
        UpdateStatReporter.reportDownloadStat(downloadInfo, true, String.valueOf(costTime));

        Logger.logWithTime("base onComplete end");
    }

    public void onError() {
        // update模块接入
        if(UpdateContext.getInstance().getDownloadListener() != null) {
            UpdateContext.getInstance().getDownloadListener().onDownloadFinish(HttpURLConnection.HTTP_INTERNAL_ERROR,
                    AppUtils.getUpdateFile(false).getAbsolutePath());
        }

        long costTime = System.currentTimeMillis() - startTime;
        UpdateStatReporter.reportDownloadStat(downloadInfo, false, String.valueOf(costTime));
    }

}
