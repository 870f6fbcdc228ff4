/*
 * Numeric event codes: each constant stores its integer in eventId, which getEventId returns.
 */
package com.peltevan.direct.library.librarybase.util;

import com.qualator.framework.annotation.Export;

@Export
public enum EventId {
    EVENT_2101(2101),
    EVENT_2001(2001),
    EVENT_2201(2201);
    public int eventId;

    EventId(int eventId) {
        this.eventId = eventId;
    }

    public int getEventId() {
        return eventId;
    }
}
