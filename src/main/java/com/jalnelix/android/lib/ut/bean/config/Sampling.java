/*
 * Sampling rates for one event id, kept separately for successful and failed events.
 */
package com.jalnelix.android.lib.ut.bean.config;

import java.io.Serializable;

/**
 * @desc 采样
 */

public class Sampling implements Serializable {
    public int eventId;
    /**
     * Both rates default to 100 when no value is given.
     */
    public int rateOfSuccess = 100;
    public int rateOfFailed = 100;
}
