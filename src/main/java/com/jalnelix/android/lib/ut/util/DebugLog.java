/*
 * Logs at error level under the tag "WDUT" only while WDUT.isDebug() returns true.
 */
package com.jalnelix.android.lib.ut.util;

import android.util.Log;

import com.jalnelix.android.lib.ut.WDUT;

public class DebugLog {

    public static void e(String msg) {
        if (WDUT.isDebug()) {
            Log.e("WDUT", String.valueOf(msg));
        }
    }
}
