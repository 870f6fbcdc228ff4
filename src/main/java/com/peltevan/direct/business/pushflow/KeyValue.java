package com.peltevan.direct.business.pushflow;

import kotlin.h;

/**
 * Key and integer value pair; implementers supply both, and nothing shown constrains the range.
 */
@h
public interface KeyValue {
    String getKey();

    int getValue();
}
