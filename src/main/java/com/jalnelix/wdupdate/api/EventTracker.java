/*
 * Contract for reporting one event as a map of string key-value pairs.
 */
package com.jalnelix.wdupdate.api;

import java.util.Map;

public interface EventTracker {

    void track(Map<String, String> stats);
}
