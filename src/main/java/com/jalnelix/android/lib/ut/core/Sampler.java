package com.jalnelix.android.lib.ut.core;

import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.ut.bean.config.Sampling;
import com.jalnelix.android.lib.ut.bean.config.UTConfig;
import com.jalnelix.android.lib.ut.core.manager.ConfigManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Decides whether an event is kept by turning a percentage rate into a random draw. Events tagged
 * with x-origin WindTrack use UTConfig's self sample rate, or 10 when that is unset or zero. All
 * other events look up a per-event rate with separate success and failure values, defaulting to
 * 100. A null event is always kept.
 */
public class Sampler {
    /**
     * windtrack.track的采样控制
     */
    public static boolean shouldSample(TraceInfo trace) {
        if (trace == null) {
            return true;
        }
        boolean isWindTrack = isWindTrackTrace(trace);
        UTConfig utConfig = ConfigManager.getInstance().getConfig().utConfig;
        int sampleRate = isWindTrack
                ? (utConfig != null && utConfig.utSelfSampleRate > 0 ? utConfig.utSelfSampleRate : 10)
                : sampleRateFor(utConfig, trace.eventId, trace.failed);
        // nextInt(100) + 1 draws 1 to 100, so a rate of 30 keeps draws 1 to 30, about 30% of
        // events; a rate of 0 or below never keeps, and 100 or more always keeps.
        return sampleRate >= 100 || new Random().nextInt(100) + 1 <= sampleRate;
    }
    /**
     * UT.log 常规事件的采样指令
     * sampleRate >=100，表示采样所有事件
     * e.g.:
     * <p>
     * if samples is null or size is 0
     * 50 -> shouldSample
     * <p>
     * else
     * if samples contains 50 eventId && rateOfSuccess is 0 && rateOfFailed is 100
     * 0 -> no
     * 100 -> shouldSample
     * <p>
     * if samples contains 50 eventId && rateOfSuccess is 20 && rateOfFailed is 20
     * 0 -> shouldSample
     * 20 -> shouldSample
     * 40 -> no
     */
    public static boolean shouldSample(UTEventInfo ut) {
        if (ut == null) {
            return true;
        }
        // Unlike the TraceInfo overload, the origin tag is read from JSON args, and failure is the
        // negation of success.
        boolean isWindTrack = isWindTrack(ut.args);
        UTConfig utConfig = ConfigManager.getInstance().getConfig().utConfig;
        int sampleRate = isWindTrack
                ? (utConfig != null && utConfig.utSelfSampleRate > 0 ? utConfig.utSelfSampleRate : 10)
                : sampleRateFor(utConfig, ut.eventId, !ut.success);
        return sampleRate >= 100 || new Random().nextInt(100) + 1 <= sampleRate;
    }

    private static boolean isWindTrack(JSONObject args) {
        if (args == null) {
            return false;
        }
        try {
            // getString throws when x-origin is absent, and the catch turns that into false.
            return "WindTrack".equals(args.getString("x-origin"));
        } catch (Exception e) {
        }
        return false;
    }
    private static boolean isWindTrackTrace(TraceInfo traceInfo) {
        if (traceInfo == null) {
            return false;
        }
        Map args = traceInfo.args;
        if (args != null && !args.isEmpty()) {
            return "WindTrack".equals(args.get("x-origin"));
        }
        return false;
    }

    private static int sampleRateFor(UTConfig utConfig, int eventId, boolean failed) {
        // The first Sampling whose eventId matches wins. A missing or empty list, or no match,
        // yields 100, so unlisted events are always kept.
        if (utConfig != null && utConfig.utSampleRateList != null && utConfig.utSampleRateList.size() != 0) {
            ArrayList<Sampling> samples = utConfig.utSampleRateList;
            int count = samples.size();
            for (int i = 0; i < count; i++) {
                Sampling sampling = samples.get(i);
                if (sampling.eventId == eventId) {
                    return failed ? sampling.rateOfFailed : sampling.rateOfSuccess;
                }
            }
            return 100;
        }
        return 100;
    }
}
