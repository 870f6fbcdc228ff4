/*
 * Stand-in for the effects SDK's log helper (not served): writes to Android's log.
 */
package org.light.utils;

import android.util.Log;

public class LightLogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
