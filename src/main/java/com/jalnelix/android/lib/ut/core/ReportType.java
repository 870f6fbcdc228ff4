package com.jalnelix.android.lib.ut.core;

import java.io.Serializable;

/**
 * Defines how logs are reported.
 */
public enum ReportType implements Serializable {
    IMMEDIATELY,

    BATCH
}
