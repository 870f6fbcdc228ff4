/*
 * Forwards the stats map unchanged to AppMonitorAgaent under the fixed tag "WdUpdate". Exceptions
 * are printed and never reach the caller.
 */
package com.jalnelix.wdupdate.impl;

import com.fenvolin.lib.monitor.AppMonitorAgaent;
import com.jalnelix.wdupdate.api.EventTracker;

import java.util.Map;

public class MonitorEventTracker implements EventTracker {

    private final String appTag = "WdUpdate";

    @Override
    public void track(Map<String, String> stats) {
        try {
            AppMonitorAgaent.trackEvent(appTag, stats);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
