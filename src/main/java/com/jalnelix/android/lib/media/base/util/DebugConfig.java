package com.jalnelix.android.lib.media.base.util;

/**
 * Switch for the media kit's debug logs.
 */
public class DebugConfig {
    private static boolean debug = false;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        DebugConfig.debug = debug;
    }
}
