/*
 * Holds fallback reporting values: a 3000 ms timeout, and a batch size of 20 on Wi-Fi or 10
 * otherwise.
 */
package com.jalnelix.android.lib.ut.defaults;

public class ReportDefaults {
    public static int defaultTimeoutMillis = 3 * 1000;

    public static int getBatchCount(boolean wifiNetwork) {
        if (wifiNetwork) {
            return 20;
        } else {
            return 10;
        }
    }
}
