package com.jalnelix.android.lib.adaptee;

import java.util.Map;

/**
 * Receives the library's monitor events, by origin (thor, httpdns, WDUpload ...).
 */
public interface MonitorService {
    void report(String origin, Map<String, String> params);
}
