package com.jalnelix.android.lib.ut.api;

import android.app.Application;

import com.jalnelix.android.lib.ut.UTConfiguration;

import java.util.Map;

import org.json.JSONObject;

abstract public class BaseUTService implements PageTrackerApi, EventReporter, EventTracker, UTConfigurator {
    /**
     * Initialize the base service
     *
     * @param application Application context
     * @param config      {@link UTConfiguration}
     * @return if it is success or not
     */
    public abstract boolean initService(Application application, UTConfiguration config);

    /**
     * Disable or enable uploading the reports
     *
     * @param enabled enabled or not
     */
    public abstract void setReportEnabled(boolean enabled);

    /**
     * Set global arguments
     *
     * @param args global arguments
     */
    public abstract void setGlobalArgs(Map<String, String> args);

    /**
     * Builds a click event payload string from an event name, without properties.
     */
    public abstract String buildClickPayload(String eventName);

    /**
     * Serializes a UTEventInfo into the event JSON string that gets reported.
     */
    public abstract String buildEventJson(UTEventInfo info);

    /**
     * Builds a report payload string from an event name and its JSON properties.
     */
    public abstract String buildPayload(String eventName, JSONObject property);

    /**
     * Disable or enable the ut service
     *
     * @param enabled enabled or not
     */
    public abstract void setEnabled(boolean enabled);

    /**
     * Check if uploading the reports is enabled
     *
     * @return true if uploading is enabled; false otherwise.
     */
    public abstract boolean isReportEnabled();

    /**
     * Check if the service is enabled
     *
     * @return true if the service is enabled; false otherwise.
     */
    public abstract boolean isEnabled();
}
