/*
 * Builds a tracking event from a track id, level, module and optional business arguments, and
 * hands it to WDUT.trackEvent. The event is marked failed only when the level is "error" in any
 * letter case. Any exception is logged rather than thrown.
 */
package com.peltevan.direct.application;

import com.fenvolin.lib.log.LoggerFactory;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.qualator.framework.annotation.Export;

import java.util.Map;

import org.json.JSONObject;

@Export
public class TrackReporter {

    /**
     * @param trackId trackId
     * @param level   日志级别，为 error 时上报为失败
     * @param module  模块
     * @param bizArgs biz参数
     */
    public static void reportEvent(String trackId, String level, String module, Map<String, Object> bizArgs) {
        try {
            // Stays null when no business arguments are given, so the "bizArgs" key is left out of
            // the event instead of being sent as an empty object.
            JSONObject bizArgsJS = null;
            if (bizArgs != null) {
                bizArgsJS = new JSONObject(bizArgs);
            }
            JSONObject params = new JSONObject();
            params.put("trackId", trackId);
            params.put("level", level);
            params.put("module", module);
            if (bizArgsJS != null) {
                params.put("bizArgs", bizArgsJS);
            }
            // The tracker receives the fields nested one level down, under a single "params" key.
            JSONObject args = new JSONObject();
            args.put("params", params);

            UTEventInfo.Builder eventInfoBuilder = new UTEventInfo.Builder();
            eventInfoBuilder
                    .setEventId(9999)
                    .setArgs(args);
            // The literal is the receiver, so a null level gives a successful event instead of a
            // NullPointerException. "ERROR" and "Error" both count as failures.
            if ("error".equalsIgnoreCase(level)) {
                eventInfoBuilder.setSuccess(false);
            } else {
                eventInfoBuilder.setSuccess(true);
            }
            WDUT.trackEvent(eventInfoBuilder.build());
        } catch (Exception e) {
            LoggerFactory.getDefaultLogger().error(e);
        }
    }
}
