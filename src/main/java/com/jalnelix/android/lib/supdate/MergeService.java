/*
 * Runs a merge job on the JobIntentService worker thread. It reads the MergeConfig extra, applies
 * the patch into a scratch file under the app's files directory, then moves that file into the
 * directory of newFilePath. Whatever happens, a MergeResult with the code, elapsed time and any
 * exception goes to MergeResultService. startMerge is the entry point, normally reached through
 * MergeLauncher after SmartUtils.canTryMerge has checked the inputs; raisePriority tries to run
 * the work in the foreground on older Android versions.
 */
package com.jalnelix.android.lib.supdate;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.JobIntentService;

import java.io.File;

public class MergeService extends JobIntentService {
    /*
     * 前台服务通知ID，用于增大merge进程优先级；
     */
    private static int NOTIFICATION_ID = -1119860828;
    /**
     * Set when a job starts; while it is true, further work items given to this instance are
     * dropped.
     */
    private boolean merging;

    @Override
    protected void onHandleWork(Intent intent) {
        if (merging) {
            return;
        }
        if (intent == null) {
            return;
        }
        MergeConfig mergeConfig = (MergeConfig) intent.getSerializableExtra("merge_config");
        if (mergeConfig == null) {
            return;
        }
        merging = true;
        File oldFile = new File(mergeConfig.oldFilePath);
        File newFile = new File(mergeConfig.newFilePath);
        File patchFile = new File(mergeConfig.patchPath);
        long startTime = SystemClock.elapsedRealtime();
        // This stays 0 if applyPatch or the move throws, so a code of 0 marks an exception.
        int result = 0;
        Exception exception = null;
        raisePriority();
        try {
            if (!newFile.getParentFile().exists()) {
                newFile.getParentFile().mkdirs();
            }
            // The output is first written to files/smart_update under the target's name, so the
            // target directory only receives a file after applyPatch has returned 1.
            File tempTargetFile = new File(getApplication().getFilesDir().getAbsolutePath() + File.separator + "smart_update" + File.separator + newFile.getName());
            if (!tempTargetFile.getParentFile().exists()) {
                tempTargetFile.getParentFile().mkdirs();
            }
            result = PatchApplier.applyPatch(oldFile, tempTargetFile, patchFile);
            if (result == 1) {
                // The scratch file has the same name as newFile, so copying it into newFile's
                // parent produces newFile. A failed copy or a failed delete of the scratch file
                // turns success into code 4.
                if (!SmartUtils.moveFile(tempTargetFile, newFile.getParentFile())) {
                    result = 4;
                }
            }
        } catch (Exception e) {
            exception = e;
            SmartUtils.LOG.warn("patchFast fail, exception:" + exception);
        }
        long costTime = SystemClock.elapsedRealtime() - startTime;
        MergeResult mergeResult = new MergeResult();
        mergeResult.costTime = costTime;
        mergeResult.e = exception;
        mergeResult.result = result;
        // The patch path is reported, not the output path, because MergeResultService keys the
        // stored outcome on the patch file's name.
        mergeResult.rawPathFilePath = mergeConfig.patchPath;

        MergeResultService.sendResult(this, mergeResult);
    }

    public static void startMerge(Context context, MergeConfig mergeConfig) {
        try {
            Intent intent = new Intent(context, MergeService.class);
            intent.putExtra("merge_config", mergeConfig);
            // 1000 is the job ID given to enqueueWork. Errors while enqueueing are only logged.
            enqueueWork(context, MergeService.class, 1000, intent);
        } catch (Throwable throwable) {
            SmartUtils.LOG.warn("start merge service fail, exception:" + throwable);
        }
    }

    private void raisePriority() {
        //只在Android 7及以下使用
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            return;
        }
        SmartUtils.LOG.debug("try to increase merge process priority");
        try {
            Notification notification = new Notification();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                startForeground(NOTIFICATION_ID, notification);
            } else {
                startForeground(NOTIFICATION_ID, notification);
                // Also starts InnerService, which posts a notification with the same ID in its own
                // onCreate and then stops itself.
                startService(new Intent(this, MergeService.InnerService.class));
            }

        } catch (Throwable throwable) {
            SmartUtils.LOG.debug("try to increase merge process priority error:" + throwable);
        }
    }

    public static class InnerService extends Service {
        @Override
        public void onCreate() {
            super.onCreate();
            try {
                startForeground(MergeService.NOTIFICATION_ID, new Notification());
            } catch (Throwable throwable) {
                SmartUtils.LOG.info(String.format("InnerService set service for push exception:%s.", throwable));
            }
            // Stopping here triggers onDestroy, which removes InnerService's foreground
            // notification.
            stopSelf();
        }

        @Override
        public void onDestroy() {
            stopForeground(true);
            super.onDestroy();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
