/*
 * Persists one string, the last merge outcome in the form "<patch name>|<code>", in the private
 * "smart_update" preferences file. Writes use commit, so they complete synchronously and report
 * success. clearMergeResult wipes every key in that file, not just merge_result.
 */
package com.jalnelix.android.lib.supdate;

import android.content.Context;
import android.content.SharedPreferences;

public class MergeResultStore {
    public static String getMergeResult(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("smart_update", Context.MODE_PRIVATE);
        return sharedPreferences.getString("merge_result", null);
    }

    public static boolean saveMergeResult(Context context, String mergeMsg) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("smart_update", Context.MODE_PRIVATE);
        return sharedPreferences.edit().putString("merge_result", mergeMsg).commit();
    }

    public static void clearMergeResult(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("smart_update", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
    }
}
