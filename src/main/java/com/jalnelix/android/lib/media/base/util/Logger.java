package com.jalnelix.android.lib.media.base.util;

import android.util.Log;

/**
 * Debug log of the media kit; quiet unless DebugConfig is on.
 */
public class Logger {
    private static final String TAG = "MediaKit";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DebugConfig.isDebug()) {
            Log.d(tag, msg);
        }
    }
}
