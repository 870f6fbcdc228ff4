/*
 * Derives reporting parameters from an optional UTConfig. Each getter falls back to a fixed
 * default, or to ReportDefaults or WDUT, when the config is null or the value is missing or
 * non-positive.
 */
package com.jalnelix.android.lib.ut.helper;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.config.UTConfig;
import com.jalnelix.android.lib.ut.core.MemoryType;
import com.jalnelix.android.lib.ut.defaults.ReportDefaults;
import com.jalnelix.android.lib.ut.util.NetworkUtil;

import java.util.HashMap;

/**
 * Reads report parameters from the config, falling back to defaults
 */
public class ReportSettings {
    /**
     * Looks up the key "event_" + eventName, so "click" becomes "event_click". A null config, an
     * empty map or a missing key gives 100.
     */
    public static int getEventPriority(String eventName, UTConfig config) {
        if (config == null || config.utEventPriorityMap == null || config.utEventPriorityMap.isEmpty()) {
            return 100;
        }
        Integer priority = config.utEventPriorityMap.get("event_" + eventName);
        return priority != null ? priority.intValue() : 100;
    }

    /**
     * The config value is in seconds and is returned in milliseconds, so 45 becomes 45000. Zero, a
     * negative value or no config gives 30000.
     */
    public static int getSessionRefreshDuration(UTConfig config) {
        if (config == null || config.utSessionRefreshDuration <= 0) {
            return 30 * 1000;
        } else {
            return config.utSessionRefreshDuration * 1000;
        }
    }

    public static int getBatchReportCount(UTConfig config) {
        // The network is checked before the config. A "wifi" or "mobile" entry matching the
        // current network wins; otherwise ReportDefaults gives 20 on Wi-Fi and 10 otherwise. For
        // example, on mobile with only a "wifi" key the result is 10.
        boolean wifiNetwork = NetworkUtil.isWifiConnected(WDUT.getApplication());
        if (config == null) {
            return ReportDefaults.getBatchCount(wifiNetwork);
        }
        if (config.utBatchReportCountMap == null || config.utBatchReportCountMap.isEmpty()) {
            return ReportDefaults.getBatchCount(wifiNetwork);
        }
        HashMap<String, Integer> countMap = config.utBatchReportCountMap;
        if (wifiNetwork && countMap.containsKey("wifi")) {
            return countMap.get("wifi").intValue();
        } else if (!wifiNetwork && countMap.containsKey("mobile")) {
            return countMap.get("mobile").intValue();
        }
        return ReportDefaults.getBatchCount(wifiNetwork);
    }

    public static int getReportInterval(UTConfig config) {
        // A missing or non-positive interval gives 10.
        if (config == null || config.utReportInterval <= 0) {
            return 10;
        }
        return config.utReportInterval;
    }

    public static int getPauseDurationOfFailed(UTConfig config) {
        // Returns -1 when no positive duration is configured, unlike the other getters, which fall
        // back to a positive default.
        if (config == null || config.utPauseDurationOfFailed <= 0) {
            return -1;
        }
        return config.utPauseDurationOfFailed;
    }

    public static int getContinueReportFailedCount(UTConfig config) {
        // A missing or non-positive count gives 20.
        if (config == null || config.utContinueReportFailedCount <= 0) {
            return 20;
        }
        return config.utContinueReportFailedCount;
    }

    public static MemoryType getMemoryType(UTConfig config) {
        if (config == null) {
            return WDUT.getMemoryType();
        }
        String memoryType = config.utMemoryType;
        if (TextUtils.isEmpty(memoryType)) {
            return WDUT.getMemoryType();
        }
        // Only the exact strings "mmap" and "db" are recognised. A null config, an empty value or
        // any other string falls back to WDUT.getMemoryType().
        if (TextUtils.equals("mmap", memoryType)) {
            return MemoryType.MMAP;
        } else if (TextUtils.equals("db", memoryType)) {
            return MemoryType.DATABASE;
        }
        return WDUT.getMemoryType();
    }

}
