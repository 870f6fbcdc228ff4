package com.fenvolin;

/**
 * Process-wide values of the host; c holds the app's version name, written by BaseApplication.
 */
public final class Globals {

    private static String c;
}
