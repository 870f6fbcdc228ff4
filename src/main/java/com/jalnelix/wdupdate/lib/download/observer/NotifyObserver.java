/*
 * Mirrors download progress in a system notification and installs the downloaded package when
 * done. update first refreshes the context from the UpdateContext singleton and then lets the base
 * class dispatch. onStart creates the builder, manager and id that onProgress and onSuccess reuse,
 * so those two expect onStart to have run first. Every override calls super first, keeping the
 * listener and stats reporting of DownloadObserver.
 */
package com.jalnelix.wdupdate.lib.download.observer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.jalnelix.wdupdate.lib.R;
import com.jalnelix.wdupdate.lib.UpdateContext;
import com.jalnelix.wdupdate.lib.util.AppUtils;
import com.jalnelix.wdupdate.lib.util.Logger;
import com.jalnelix.wdupdate.lib.util.ThreadUtils;

import java.util.Observable;

/**
 * 通知栏监听
 */

public class NotifyObserver extends DownloadObserver {

    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;
    private int notifyID = -1;
    private Context context;

    @Override
    public void update(Observable o, Object arg) {
        // The context must be in place before dispatch because onStart and onError use it.
        context =  UpdateContext.getInstance().getContext();
        super.update(o, arg);
    }


    @Override
    public void onStart() {
        super.onStart();
        Logger.logWithTime("NotifyObserver download start");
        // A notification left from an earlier start is removed before a new id is made, so a
        // restart does not leave a stale progress entry.
        if (notifyID != -1) {
            notificationManager.cancel(notifyID);
        }
        // The id comes from the low 32 bits of the current time passed through abs, so it never
        // equals the -1 marker meaning no notification yet.
        notifyID = Math.abs((int) System.currentTimeMillis());
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context, "com.jalnelix.wdupdate.lib.download.observer.NotifyObserver");
        builder.setContentTitle(downloadInfo.notifyTitle);
        builder.setContentText("0%");
        builder.setAutoCancel(true);
        // FLAG_IMMUTABLE is set because recent Android versions require each PendingIntent to
        // declare its mutability; the empty Intent only gives the tap a target.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);//点击的意图ACTION是跳转到Intent
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(context.getApplicationInfo().icon);
        // The maximum of 100 matches the percent values onProgress feeds in.
        builder.setProgress(100, 0, false);
        notificationManager.notify(notifyID, builder.build());
    }

    @Override
    public void onProgress() {
        super.onProgress();
        // Unlike the base class, this percent is shown even when progress is 0.
        int progress = (int) (downloadInfo.progress * 100.0f / downloadInfo.total);
        builder.setProgress(100, progress, false);
        builder.setContentText(String.valueOf(progress) + "%");
        notificationManager.notify(notifyID, builder.build());
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        Logger.logWithTime("NotifyObserver download success");
        builder.setContentText("下载完成");
        // A max of 0 removes the progress bar before the final text is posted, and the
        // notification is cancelled right after.
        builder.setProgress(0, 0, false);
        notificationManager.notify(notifyID, builder.build());

        notificationManager.cancel(notifyID);
        // Installation is posted to the main thread, and only when the download reported a
        // non-empty file path.
        if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.filePath)) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.installApp(downloadInfo.filePath);
                }
            });
        }
    }

    @Override
    public void onError() {
        super.onError();
        // The manager check covers an error that arrives before any onStart created the
        // notification.
        if (notifyID != -1 && notificationManager != null) {
            notificationManager.cancel(notifyID);
        }
        AppUtils.showToast(context.getResources().getString(R.string.update_download_failed));
    }

}
