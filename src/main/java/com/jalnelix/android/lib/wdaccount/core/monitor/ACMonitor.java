package com.jalnelix.android.lib.wdaccount.core.monitor;

/**
 * Receives the account library's tracking events and error reports: a category, an action and
 * optional labels or values.
 */
public interface ACMonitor {

    void trackEvent(String category, String... values);

    void reportError(String category, String... values);
}
