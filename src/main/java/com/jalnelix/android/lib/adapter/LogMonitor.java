/*
 * Writes a monitoring event to the Android info log, one line per map entry between start and end
 * banner lines.
 */
package com.jalnelix.android.lib.adapter;

import android.util.Log;

import com.jalnelix.android.lib.adaptee.MonitorService;

import java.util.Map;

/**
 * Log monitor
 */
public final class LogMonitor implements MonitorService {

    @Override
    public void report(String origin, Map<String, String> eventMap) {
        // A null map logs nothing, not even the banners; a null origin prints as "null".
        if (eventMap == null) {
            return;
        }
        Log.i("thor-monitor-log", "++++++++++++++++++++++++++monitor start++++++++++++++++++++++++++++++++");
        Log.i("thor-monitor-log", String.format("origin %s", origin));
        for (String key : eventMap.keySet()) {
            Log.i("thor-monitor-log", String.format("%s=%s", key, eventMap.get(key)));
        }
        Log.i("thor-monitor-log", "++++++++++++++++++++++++++monitor end++++++++++++++++++++++++++++++++++++");
    }

}
