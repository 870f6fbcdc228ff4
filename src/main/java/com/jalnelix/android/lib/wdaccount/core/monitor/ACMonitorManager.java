/*
 * Resolves the monitor for the account library. init copies the one configured in ACCoreConfig,
 * and getMonitor falls back to LOG_MONITOR whenever that is null, including before init runs.
 * LOG_MONITOR writes the category and values, separated by spaces, to the "monitor" logger: events
 * at debug level, errors at warn level.
 */
package com.jalnelix.android.lib.wdaccount.core.monitor;

import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.utils.ACUtil;

/**
 * Hands out the monitor set in ACCoreConfig, or one that writes the events to the log.
 */
public enum ACMonitorManager {
    INSTANCE;

    private static final ACMonitor LOG_MONITOR = new ACMonitor() {
        @Override
        public void trackEvent(String category, String... values) {
            // For example, trackEvent("login", "click", "ok") logs "login click ok".
            ACUtil.getTaggedLogger("monitor").debug(category + " " + TextUtils.join(" ", values));
        }

        @Override
        public void reportError(String category, String... values) {
            ACUtil.getTaggedLogger("monitor").warn(category + " " + TextUtils.join(" ", values));
        }
    };

    private ACMonitor monitor;

    public void init() {
        monitor = ACCoreConfig.getInstance().getMonitor();
    }

    public ACMonitor getMonitor() {
        return monitor != null ? monitor : LOG_MONITOR;
    }
}
