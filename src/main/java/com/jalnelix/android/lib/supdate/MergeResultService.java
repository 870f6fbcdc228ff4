/*
 * Receives each MergeResult from MergeService, records or clears the stored last outcome, logs it
 * and rebroadcasts it inside the app. The stored "<patch name>|<code>" string is what
 * SmartUtils.canTryMerge later reads to decide whether the same patch may be merged again.
 */
package com.jalnelix.android.lib.supdate;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public class MergeResultService extends IntentService {

    public MergeResultService() {
        super("MergeResultService");
    }

    /**
     * A failure to start the service is only logged, so a lost result leaves the previously stored
     * outcome untouched.
     */
    public static void sendResult(Context context, MergeResult mergeResult) {
        try {
            Intent intent = new Intent(context, MergeResultService.class);
            intent.putExtra("result_extra", mergeResult);
            context.startService(intent);
        } catch (Throwable throwable) {
            SmartUtils.LOG.warn("run result service fail, exception:" + throwable);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            SmartUtils.LOG.warn("MergeResultService received a null intent, ignoring.");
            return;
        }

        MergeResult mergeResult = (MergeResult) intent.getSerializableExtra("result_extra");
        if (mergeResult == null) {
            return;
        }
        File rawFile = new File(mergeResult.rawPathFilePath);
        // Success wipes the stored outcome. A failure is recorded only while the patch file is
        // still readable; for example, patch.bin with code 2 stores "patch.bin|2".
        if (mergeResult.result == 1) {
            MergeResultStore.clearMergeResult(this);
        } else if (SmartUtils.isReadableFile(rawFile)) {
            MergeResultStore.saveMergeResult(this, rawFile.getName() + "|" + mergeResult.result);
        }
        SmartUtils.LOG.info("result:" + mergeResult.toString());
        // The action is the package name plus .MERGE_RESULT, and setPackage limits delivery to
        // this app.
        Intent mergeResultIntent = new Intent(getPackageName() + ".MERGE_RESULT");
        mergeResultIntent.putExtra("result_extra", mergeResult);
        mergeResultIntent.setPackage(getPackageName());
        sendBroadcast(mergeResultIntent);
    }
}
