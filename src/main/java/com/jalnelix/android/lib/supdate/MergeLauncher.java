/*
 * Single entry point for starting a merge. It is synchronized so concurrent calls run one at a
 * time, and it returns false whenever SmartUtils.canTryMerge refuses.
 */
package com.jalnelix.android.lib.supdate;

import android.content.Context;

/**
 * 合并文件
 **/

public final class MergeLauncher {
    public synchronized static boolean tryStartMerge(Context context, MergeConfig mergeConfig) {
        if (!SmartUtils.canTryMerge(context, mergeConfig)) {
            return false;
        }
        MergeService.startMerge(context, mergeConfig);
        return true;
    }
}
