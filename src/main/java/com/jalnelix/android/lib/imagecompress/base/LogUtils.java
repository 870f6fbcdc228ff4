/*
 * Static wrappers over android.util.Log that format the message with String.format and emit it
 * only while the shared debug flag is set; the short forms use the "VDImageCompress" tag.
 */
package com.jalnelix.android.lib.imagecompress.base;

import android.util.Log;

public class LogUtils {

    private static final String DEFAULT_TAG = "VDImageCompress";

    private static boolean isDebug;

    public static void setDebug(boolean debug) {
        LogUtils.isDebug = debug;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void i(String msg, Object...args) {
        iT(DEFAULT_TAG, msg, args);
    }

    public static void iT(String tag, String msg, Object...args) {
        if (isDebug) {
            // Formatting happens only when enabled, so disabled calls skip that cost entirely.
            Log.i(tag, String.format(msg, args));
        }
    }

    public static void w(String msg, Object...args) {
        wT(DEFAULT_TAG, msg, args);
    }

    public static void wT(String tag, String msg, Object...args) {
        if (isDebug) {
            Log.w(tag, String.format(msg, args));
        }
    }

    public static void e(String msg, Object...args) {
        eT(DEFAULT_TAG, msg, args);
    }

    public static void eT(String tag, String msg, Object...args) {
        if (isDebug) {
            Log.e(tag, String.format(msg, args));
        }
    }
}
