/*
 * Maps a flat stats map onto one UT trace event. Three known keys become arg1 to arg3, the
 * remaining entries become extra args, and the failed flag is derived from two of the three.
 */
package com.jalnelix.wdupdate.impl;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.wdupdate.api.EventTracker;

import java.util.HashMap;
import java.util.Map;

public class UtEventTracker implements EventTracker {

    private final int eventId = 3113;
    private final String page = "WdUpdate";

    @Override
    public void track(Map<String, String> stats) {
        try {
            String apkVersion = stats.get("apkVersion");
            String monitorType = stats.get("monitorType");
            String status = stats.get("status");
            // Failed only when monitorType and status are both exactly "0". For example,
            // monitorType "0" with status "1", or a missing key, gives false.
            boolean isFailed = "0".equals(monitorType) && "0".equals(status);
            // Removing the keys changes the caller's own map, so they are gone after track
            // returns. The HashMap copy below therefore holds only the other entries.
            stats.remove("apkVersion");
            stats.remove("monitorType");
            stats.remove("status");
            TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
            builder.setEventId(eventId)
                    .setPage(page)
                    .setArg1(apkVersion)
                    .setArg2(monitorType)
                    .setArg3(status)
                    .setArgs(new HashMap<>(stats))
                    .setFailed(isFailed);
            WDUT.commitEvent(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
