package com.jalnelix.android.lib.ut.data;

import com.jalnelix.android.lib.ut.device.ReportBuilder.ReserveData;

/**
 * The global arguments that the app injects (as one JSON string, reserve5) and every report
 * payload carries.
 */
public final class GlobalArgs {

    private static final GlobalArgs instance = new GlobalArgs();

    private final ReserveData reserveData = new ReserveData();

    public static GlobalArgs getInstance() {
        return instance;
    }

    public void update(String tracker) {
        reserveData.reserve5 = tracker;
    }

    public ReserveData getReserveData() {
        return reserveData;
    }
}
