package com.jalnelix.android.lib.ut.api;

import com.jalnelix.android.lib.ut.bean.Page;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设备trace
 */
public interface EventTracker {

    /**
     * 上报ut event event info
     *
     * @param eventInfo {@link UTEventInfo}
     */
    void trackEvent(UTEventInfo eventInfo);

    /**
     * track custom events
     *
     * @param traceInfo {@link TraceInfo.TraceBuilder}
     */
    @Deprecated
    void trackTrace(TraceInfo.TraceBuilder traceInfo);

    /**
     * Track with a page name.
     *
     * @param name - the name of the page
     */
    @Deprecated
    void trackName(String name);

    /**
     * Track with a named page and a page structure.
     *
     * @param name  - the name of the page
     * @param cPage - the Page structure
     */
    @Deprecated
    void trackNamedPage(String name, Page cPage);

    /**
     * Track with a page name and arguments.
     *
     * @param name     - the name of the page
     * @param args     - arguments of the page
     * @param pageInfo - the Page structure
     */
    @Deprecated
    void trackPageWithArgs(String name, HashMap<String, String> args, Page pageInfo);

    /**
     * Report the event with name and args
     */
    void trackWithMap(String name, Map<String, Object> args);

    /**
     * Reports a named event whose payload is the given JSON, tagged with a category and module.
     */
    void trackWithJson(String name, JSONObject json, String category, String module);

    /**
     * Report the event with a trace builder
     *
     * @param eventInfo {@link TraceInfo.TraceBuilder}
     */
    @Deprecated
    void trackBuilder(TraceInfo.TraceBuilder eventInfo);

    /**
     * report pv event
     *
     * @param name - the name of the page
     */
    void trackPageName(String name);

    /**
     * report pv event
     *
     * @param name  - the name of the page
     * @param argus - arguments of the page
     */
    void trackPageJson(String name, JSONObject argus);

    /**
     * report pv event
     *
     * @param name     - the name of the page
     * @param argus    - arguments of the page
     * @param category - category of the event
     */
    void trackPageJsonWithTag(String name, JSONObject argus, String category);

    /**
     * track an user action
     *
     * @param args action
     */
    void trackAction(String args);

    /**
     * Report track event with eventName and args
     *
     * @param eventName name of the event
     * @param args      arguments of the event
     */
    @Deprecated
    void trackLegacy(String eventName, HashMap<String, String> args);
}
