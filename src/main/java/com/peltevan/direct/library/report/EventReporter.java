package com.peltevan.direct.library.report;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.util.Map;

/**
 * The program's event reports: each one goes to tracking (WDUT) as an event of its page, with its
 * name as arg1 and its data as args.
 */
public class EventReporter {

    public static void report(String page, int eventId, String name, Map<String, ?> data) {
        WDUT.trackEvent(new UTEventInfo.Builder().setPage(page).setEventId(eventId).setArg1(name)
                .setArgs((Map<String, Object>) data).build());
    }

    public static void reportEvent(String page, int eventId, String name, Map<String, ?> data) {
        report(page, eventId, name, data);
    }

    /**
     * A click on an operation of the current page.
     */
    public static void reportOperation(String name) {
        report(WDUT.getCurPage(), 2101, name, null);
    }
}
