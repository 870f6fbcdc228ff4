/*
 * Three event constants, each holding the integer id that matches the number in its name, which
 * getEventId returns.
 */
package com.peltevan.direct.library.librarybase.util;

import com.qualator.framework.annotation.Export;

@Export
public enum MTEventId {

    EVENT_2101(2101),
    EVENT_2001(2001),
    EVENT_2201(2201);

    private int eventId;

    MTEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getEventId(){
        return this.eventId;
    }
}
