/*
 * Waits for a merge-result broadcast for one download. register listens for an action scoped to
 * the app's package, and onReceive reads the MergeResult extra. A merge that reports success is
 * accepted only after the rebuilt file passes the MD5 and signature checks. Any other outcome is
 * logged, reported, and starts the download again through DownloadManager on a background
 * executor. The receiver unregisters itself once it has handled a readable result.
 */
package com.jalnelix.wdupdate.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.jalnelix.android.lib.supdate.MergeResult;
import com.jalnelix.wdupdate.lib.download.DownloadInfo;
import com.jalnelix.wdupdate.lib.download.DownloadManager;
import com.jalnelix.wdupdate.lib.util.AppUtils;
import com.jalnelix.wdupdate.lib.util.Logger;
import com.jalnelix.wdupdate.lib.util.Md5Utils;
import com.jalnelix.wdupdate.lib.util.SignatureVerifier;
import com.jalnelix.wdupdate.lib.util.ThreadUtils;
import com.jalnelix.wdupdate.lib.util.UpdateStatReporter;

import java.io.File;

public class MergeMsgReceiver extends BroadcastReceiver {

    /**
     * Each receiver serves one download; the expected MD5, the URL to save and the status to set
     * all come from this object.
     */
    private final DownloadInfo downloadInfo;

    public MergeMsgReceiver(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public void register() {
        Logger.info("MergeMsgReceiver init");
        // The action is the package name plus ".MERGE_RESULT", for example
        // "com.example.app.MERGE_RESULT", so each app listens only for its own action string.
        IntentFilter filter = new IntentFilter(UpdateContext.getInstance().getContext().getPackageName() + ".MERGE_RESULT");
        Context context = UpdateContext.getInstance().getContext();
        // From API 33, receivers registered at runtime must say whether they are exported.
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out, and older releases use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("receive merge broadcast");
        Object extra;
        try {
            // Unmarshalling a serializable extra can throw a RuntimeException. Such a broadcast is
            // dropped, and the receiver stays registered.
            extra = intent.getSerializableExtra("result_extra");
        } catch (RuntimeException e) {
            Logger.error("merge broadcast extra unreadable");
            return;
        }
        // This check also catches a missing (null) extra. Like the catch above, it returns before
        // unregister, so the receiver keeps waiting for a later broadcast.
        if (!(extra instanceof MergeResult)) {
            Logger.error("merge broadcast without result");
            return;
        }
        MergeResult mergeResult = (MergeResult) extra;
        // Only result 1 counts as a merge success; any other value takes the failure path.
        if (mergeResult.result == 1) {
            File file = AppUtils.getUpdateFile(false);
            // The MD5 check short-circuits, so the signature is verified only for a file whose
            // hash already matches downloadInfo.apkMd5. Either check failing leads to the else
            // branch.
            if (Md5Utils.checkMd5(file, downloadInfo.apkMd5)
                    && SignatureVerifier.verifySignature(UpdateContext.getInstance().getContext(), file)) {
                Logger.info("merge success md5 check success SignatureVerify success");
                downloadInfo.setStatusSuccess();
                AppUtils.saveUpdateFileUrl(UpdateContext.getInstance().getContext(), downloadInfo.apkUrl);
            } else {
                notifyFailure("merge success md5 check failed");
            }
        } else {
            notifyFailure("merge result failed");
        }
        // Reached after success and after both failure paths. A second unregisterReceiver call for
        // the same receiver throws IllegalArgumentException.
        unregister();
    }

    /**
     * Sets downloadInfo.msg before the stat call, which receives that same object. The download
     * then restarts on the ThreadUtils executor, off the thread running onReceive.
     */
    private void notifyFailure(String msg) {
        Logger.error(msg);
        downloadInfo.msg = msg;
        UpdateStatReporter.reportDownloadStat(downloadInfo, false, "");
        ThreadUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DownloadManager.getInstance().downloadFile(false, downloadInfo);
            }
        });
    }

    public void unregister() {
        // Uses the same application context that register used, as a receiver must be unregistered
        // from the context it was registered on.
        UpdateContext.getInstance().getContext().unregisterReceiver(this);
    }
}
