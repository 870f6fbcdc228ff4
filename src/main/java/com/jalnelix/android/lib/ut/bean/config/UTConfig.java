/*
 * Serializable reporting configuration with public fields for enabling tracking and reporting,
 * event priorities, batch sizes, sampling, pause and retry limits, report interval and memory
 * type. Both switches default to true, numeric fields default to 0 and the collections stay null
 * until assigned, so readers must handle null maps and lists. toString prints every field.
 */
package com.jalnelix.android.lib.ut.bean.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @desc UT配置
 */

public class UTConfig implements Serializable {
    /**
     * Tracking and reporting start enabled unless the config turns them off.
     */
    public boolean                           utEnabled           = true;
    public boolean                           utReportEnabled     = true;
    /**
     * Null until assigned, as are the batch count map and the sample rate list.
     */
    public Map<String, Integer>              utEventPriorityMap;
    public int                               utSessionRefreshDuration;
    public HashMap<String, Integer>          utBatchReportCountMap;
    /**
     * Each Sampling entry pairs an event id with its own success and failure rates.
     */
    public ArrayList<Sampling>               utSampleRateList;
    public int                               utPauseDurationOfFailed;
    public int                               utSelfSampleRate;
    public int                               utContinueReportFailedCount;
    public int                               utReportInterval;
    public String                            utMemoryType;

    /**
     * Null collections print as "null" instead of being skipped.
     */
    @Override
    public String toString() {
        return "UTConfig{" +
                "utEnabled=" + utEnabled +
                ", utReportEnabled=" + utReportEnabled +
                ", utEventPriorityMap=" + utEventPriorityMap +
                ", utSessionRefreshDuration=" + utSessionRefreshDuration +
                ", utBatchReportCountMap=" + utBatchReportCountMap +
                ", utSampleRateList=" + utSampleRateList +
                ", utPauseDurationOfFailed=" + utPauseDurationOfFailed +
                ", utSelfSampleRate=" + utSelfSampleRate +
                ", utContinueReportFailedCount=" + utContinueReportFailedCount +
                ", utReportInterval=" + utReportInterval +
                ", utMemoryType='" + utMemoryType + '\'' +
                '}';
    }
}
