package com.peltevan.direct.library.librarybase.util;

/**
 * The program's clock in milliseconds.
 */
public class TimeUtils {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
