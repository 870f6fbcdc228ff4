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
    void commitEvent(TraceInfo.TraceBuilder traceInfo);

    /**
     * Track with a page name.
     *
     * @param name - the name of the page
     */
    @Deprecated
    void commitClickEvent(String name);

    /**
     * Track with a named page and a page structure.
     *
     * @param name  - the name of the page
     * @param cPage - the Page structure
     */
    @Deprecated
    void commitClickEvent(String name, Page cPage);

    /**
     * Track with a page name and arguments.
     *
     * @param name     - the name of the page
     * @param args     - arguments of the page
     * @param pageInfo - the Page structure
     */
    @Deprecated
    void commitClickEvent(String name, HashMap<String, String> args, Page pageInfo);

    /**
     * Report the event with name and args
     */
    void trackClickEvent(String name, Map<String, Object> args);

    /**
     * Reports a named event whose payload is the given JSON, tagged with a category and module.
     */
    void trackClickEvent(String name, JSONObject json, String category, String module);

    /**
     * Report the event with a trace builder
     *
     * @param eventInfo {@link TraceInfo.TraceBuilder}
     */
    @Deprecated
    void fastCommitEvent(TraceInfo.TraceBuilder eventInfo);

    /**
     * report click event
     *
     * @param name - the control id
     */
    void trackClickEvent(String name);

    /**
     * report click event
     *
     * @param name  - the control id
     * @param argus - arguments of the event
     */
    void trackClickEvent(String name, JSONObject argus);

    /**
     * report click event
     *
     * @param name     - the control id
     * @param argus    - arguments of the event
     * @param category - category of the event
     */
    void trackClickEvent(String name, JSONObject argus, String category);

    /**
     * report the page event of the given page
     *
     * @param pageName the name of the page
     */
    void trackPageEvent(String pageName);

    /**
     * Report track event with eventName and args
     *
     * @param eventName name of the event
     * @param args      arguments of the event
     */
    @Deprecated
    void commitClickEvent(String eventName, HashMap<String, String> args);
}
