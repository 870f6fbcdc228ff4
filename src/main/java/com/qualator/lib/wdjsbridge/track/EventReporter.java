package com.qualator.lib.wdjsbridge.track;

import java.util.HashMap;
import java.util.Map;

public class EventReporter {

    /**
     * Hands the event and its data, then its result, to the tracker; no tracker, no report.
     */
    public static void report(Tracker tracker, String event, String... data) {
        if (tracker == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("event", event);
        if (data.length > 0) {
            params.put("data", data[0]);
        }
        if (data.length > 1) {
            params.put("result", data[1]);
        }
        tracker.track(params);
    }
}
