/*
 * Builds the JSON payload strings for three kinds of event: custom (id 2101), page leave (id 2001)
 * and exception (id 1). Each one goes through ReportBuilder, which sets the event id, page, arg1
 * to arg3, args and reserve fields. Each then calls fillDeviceInfo before serializing.
 */
package com.jalnelix.android.lib.ut.helper;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.device.PayloadFiller;
import com.jalnelix.android.lib.ut.device.ReportBuilder;
import com.jalnelix.android.lib.ut.util.CommonUtils;

import org.json.JSONObject;

/**
 * 事件JSON构造类
 */
public class EventBuilders {
    /**
     * String.valueOf turns a null page name into the text "null" rather than leaving the page
     * unset.
     */
    public static String buildCustomEvent(String pageName, String arg1, String arg2, String arg3, JSONObject args, String reserve1, String reserve2) {
        String ret = ReportBuilder.create()
                .setEventId(String.valueOf(2101))
                .setPage(String.valueOf(pageName))
                .setArg1(arg1)
                .setArg2(arg2)
                .setArg3(arg3)
                .setArgs(args)
                .setReserve2(reserve2)
                .setReserve1(reserve1)
                .fillDeviceInfo()
                .toJson();
        return ret;
    }

    public static String buildPageLeaveEvent(final String pageName, final String button, final String preButton, final String stay,
                                             JSONObject properties, final long enterTs, String preOfPre, final String eventSign) {
        // 离开页面事件，EventId为2001
        return ReportBuilder.create()
                .setEventId(String.valueOf(2001))
                .setPage(pageName)
                .setArg1(button)
                .setArg2(preButton)
                .setArg3(stay)
                .setReserve2(eventSign)
                .setArgs(properties)
                .setReserve1(preOfPre)
                .fillDeviceInfo()
                .build(new PayloadFiller() {
                    @Override
                    public void fill(ReportBuilder.ReportPayload p) {
                        // Stamps the payload with the page enter time passed by the caller, not
                        // with the moment the leave event is built.
                        p.localTimestamp = String.valueOf(enterTs);
                    }
                });
    }

    public static String buildExceptionEvent(Throwable t, JSONObject args) {
        // A null throwable yields "" and no payload at all, so callers must accept an empty
        // string.
        if (t == null) {
            return "";
        }
        String message = t.getMessage();
        // A null or empty message becomes "", so arg1 is never null.
        String finalMsg = !TextUtils.isEmpty(message) ? message : "";
        String stackString = CommonUtils.stackTraceToString(t);
        // Exception events always use page "Page_UT". arg2 carries the exception class name and
        // arg3 the stack trace text.
        String ret = ReportBuilder.create()
                .setEventId(String.valueOf(1))
                .setArg1(finalMsg)
                .setArg2(t.getClass().getName())
                .setArg3(stackString)
                .setArgs(args)
                .setPage("Page_UT")
                .fillDeviceInfo()
                .toJson();
        return ret;
    }
}
