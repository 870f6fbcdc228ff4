/*
 * Contract for an entry that exposes a string key and an int value.
 */
package com.peltevan.direct.business.pushflow;

public interface KeyValue {
    String getKey();

    int getValue();
}
