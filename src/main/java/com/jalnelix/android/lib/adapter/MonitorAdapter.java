/*
 * Forwards monitoring events to AppMonitorAgaent, renaming a few known origins first.
 */
package com.jalnelix.android.lib.adapter;

import com.fenvolin.lib.monitor.AppMonitorAgaent;
import com.jalnelix.android.lib.adaptee.MonitorService;

import java.util.Map;

/**
 * Monitor adapter
 */
@Deprecated
public final class MonitorAdapter implements MonitorService {

    private boolean verbose;

    public MonitorAdapter() {
        this(false);
    }

    public MonitorAdapter(boolean verbose) {
        this.verbose = verbose;
    }

    @Override
    public void report(String origin, Map<String, String> eventMap) {
        // Matching ignores case: "THOR" and "HttpDns" become "thor" and "httpdns", "WDUpload"
        // becomes "upload", and any other origin, null included, passes on unchanged.
        if ("thor".equalsIgnoreCase(origin)) {
            AppMonitorAgaent.trackEvent("thor", eventMap);
        } else if ("httpdns".equalsIgnoreCase(origin)) {
            AppMonitorAgaent.trackEvent("httpdns", eventMap);
        } else if ("WDUpload".equalsIgnoreCase(origin)) {
            AppMonitorAgaent.trackEvent("upload", eventMap);
        } else {
            AppMonitorAgaent.trackEvent(origin, eventMap);
        }
    }

}
