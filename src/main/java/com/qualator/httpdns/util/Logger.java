/*
 * Writes messages to the Android log under tag HttpDNS, only while the manager reports debug mode.
 */
package com.qualator.httpdns.util;

import android.util.Log;

import com.qualator.httpdns.core.HttpDNSManager;

public class Logger {

    public static void log(String msg) {
        if (!HttpDNSManager.getInstance().isDebugMode()) {
            return;
        }
        Log.i("HttpDNS", "msg[ " + msg + " ]");
    }
}
