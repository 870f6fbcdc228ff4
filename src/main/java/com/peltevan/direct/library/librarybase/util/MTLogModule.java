/*
 * Five log module constants, each holding a lowercase text label equal to its name, which getText
 * returns.
 */
package com.peltevan.direct.library.librarybase.util;

import com.qualator.framework.annotation.Export;

@Export
public enum MTLogModule {

    LAUNCH("launch"),
    HOME("home"),
    STREAM("stream"),
    SETTING("setting"),
    UNKNOWN("unknown");

    private String text;

    MTLogModule(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }
}
