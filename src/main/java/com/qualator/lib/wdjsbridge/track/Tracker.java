/*
 * Receives each bridge call event as a map of string keys to string values.
 */
package com.qualator.lib.wdjsbridge.track;

import java.util.Map;

/**
 * bridge 调用埋点
 */
public interface Tracker {
    void track(Map<String, String> params);
}
