/*
 * Turns monitoring maps into WDUT trace events: report picks a handler by page name, and each
 * handler builds a TraceInfo.TraceBuilder with a fixed event id, a page, a copy of the map and
 * often arg1 to arg3 and a failed flag, then commits it. When verbose is set, the whole map is
 * also dumped to Logcat; any Exception is printed and dropped, so none reaches the caller.
 */
package com.jalnelix.android.lib.adapter;

import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.adaptee.MonitorService;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public final class MonitorReporter implements MonitorService {

    /**
     * Set only by the constructors; it controls the framed start/end dump of every key, while the
     * "finished" line is logged either way.
     */
    private boolean verbose = false;

    public MonitorReporter(boolean verbose) {
        this.verbose = verbose;
    }

    public MonitorReporter() {
        this(false);
    }

    @Override
    public void report(String page, Map<String, String> data) {
        // Null or empty maps are dropped before dispatch, so no event is sent for them.
        if (data == null || data.size() == 0) {
            return;
        }
        // Page names match ignoring case, and "vap" and "vap-hybrid" share one handler; any other
        // page, including null, goes to the generic handler.
        if ("thor".equalsIgnoreCase(page)) {
            reportThor(data);
        } else if ("httpdns".equalsIgnoreCase(page)) {
            reportHttpDns(data);
        } else if ("WDUpload".equalsIgnoreCase(page)) {
            reportUpload(data);
        } else if ("vap".equalsIgnoreCase(page)) {
            reportVap(data);
        } else if ("vap-hybrid".equalsIgnoreCase(page)) {
            reportVap(data);
        } else {
            reportGenericEvent(page, data);
        }
    }

    /**
     * 上报通用事件
     */
    private void reportGenericEvent(String page, Map<String, String> data) {
        try {
            // Generic events carry only the page and the copied map; arg1 to arg3 and failed are
            // left unset on the builder.
            TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
            builder.setEventId(3221)
                    .setPage(page)
                    .setArgs(new HashMap<>(data));
            WDUT.commitEvent(builder);

            if (verbose) {
                Log.i("other-monitor-log", "++++++++++++++++++++++++++monitor start++++++++++++++++++++++++++++++++");
                for (String key : data.keySet()) {
                    Log.i("other-monitor-log", String.format("%s=%s", key, data.get(key)));
                }
                Log.i("other-monitor-log", "++++++++++++++++++++++++++monitor end++++++++++++++++++++++++++++++++++++");
            }
            // Logged after every successful commit regardless of verbose; it is skipped only when
            // an earlier step threw.
            Log.i("other-monitor-log", "WDUT.commitEvent(builder) finished");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * WDUpload 监控
     */
    private void reportUpload(Map<String, String> data) {
        try {
            String arg1 = data.get("http_status_code");
            String arg2 = data.get("upload_policy");
            String arg3 = data.get("status_code");
            // Counts as failed unless upload_success is "true" in any case; a missing key or "yes"
            // is therefore a failure.
            boolean failed = !"true".equalsIgnoreCase(data.get("upload_success"));

            TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
            // arg1 to arg3 carry the http_status_code, upload_policy and status_code entries as
            // given, which may be null.
            builder.setEventId(3220)
                    .setPage("WDUpload")
                    .setArg1(arg1)
                    .setArg2(arg2)
                    .setArg3(arg3)
                    .setArgs(new HashMap<>(data))
                    .setFailed(failed);
            WDUT.commitEvent(builder);

            if (verbose) {
                Log.i("upload-monitor-hz-log", "++++++++++++++++++++++++++monitor start++++++++++++++++++++++++++++++++");
                for (String key : data.keySet()) {
                    Log.i("upload-monitor-hz-log", String.format("%s=%s", key, data.get(key)));
                }
                Log.i("upload-monitor-hz-log", String.format("%s=%s", "failed", failed));
                Log.i("upload-monitor-hz-log", "++++++++++++++++++++++++++monitor end++++++++++++++++++++++++++++++++++++");
            }
            Log.i("upload-monitor-hz-log", "WDUT.commitEvent(builder) finished");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * thor 监控
     */
    private void reportThor(Map<String, String> data) {
        try {
            String arg1 = data.get("request_time");
            String arg2 = data.get("response_size");
            String arg3 = data.get("status");
            // Success is taken from status alone: "1" means success and anything else, including a
            // missing status, sets failed.
            boolean failed = !"1".equalsIgnoreCase(arg3);

            TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
            builder.setEventId(3103)
                    .setPage("thor")
                    .setArg1(arg1)
                    .setArg2(arg2)
                    .setArg3(arg3)
                    .setArgs(new HashMap<>(data))
                    .setFailed(failed);
            WDUT.commitEvent(builder);

            if (verbose) {
                Log.i("thor-monitor-hz-log", "++++++++++++++++++++++++++monitor start++++++++++++++++++++++++++++++++");
                for (String key : data.keySet()) {
                    Log.i("thor-monitor-hz-log", String.format("%s=%s", key, data.get(key)));
                }
                Log.i("thor-monitor-hz-log", String.format("%s=%s", "failed", failed));
                Log.i("thor-monitor-hz-log", "++++++++++++++++++++++++++monitor end++++++++++++++++++++++++++++++++++++");
            }
            Log.i("thor-monitor-hz-log", "WDUT.commitEvent(builder) finished");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * httpdns 监控
     */
    private void reportHttpDns(Map<String, String> data) {
        try {
            // Boolean.parseBoolean yields true only for "true" in any case, so a missing or
            // malformed failed entry reports success.
            boolean failed = Boolean.parseBoolean(data.get("failed"));
            String argument = data.get("argument");
            TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
            builder.setEventId(3117)
                    .setPage("httpdns")
                    .setArgs(new HashMap<>(data))
                    .setFailed(failed);
            // argument chooses the slot for the failed flag: "args1" puts "true" or "false" in
            // arg1, "args2" puts it in arg2, and any other value, including null, sets neither.
            if (TextUtils.equals(argument, "args1")) {
                builder.setArg1(String.valueOf(failed));
            } else if (TextUtils.equals(argument, "args2")) {
                builder.setArg2(String.valueOf(failed));
            }
            WDUT.commitEvent(builder);

            if (verbose) {
                Log.i("httpdns-monitor-hz-log", "++++++++++++++++++++++++++monitor start++++++++++++++++++++++++++++++++");
                // The httpdns dump leaves out the extra failed line that the other typed handlers
                // print.
                for (String key : data.keySet()) {
                    Log.i("httpdns-monitor-hz-log", String.format("%s=%s", key, data.get(key)));
                }
                Log.i("httpdns-monitor-hz-log", "++++++++++++++++++++++++++monitor end++++++++++++++++++++++++++++++++++++");
            }
            Log.i("httpdns-monitor-hz-log", "WDUT.commitEvent(builder) finished");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * VAP 打点
     */
    private void reportVap(Map<String, String> data) {
        try {
            String arg1 = data.get("request_time");
            String arg2 = data.get("response_size");
            String arg3 = data.get("status");
            // Unlike thor, which uses the same event id, failure here comes from the explicit
            // failed key, not from status, and the page recorded is WDNetworking for both vap
            // pages.
            boolean failed = Boolean.parseBoolean(data.get("failed"));

            TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
            builder.setEventId(3103)
                    .setPage("WDNetworking")
                    .setArg1(arg1)
                    .setArg2(arg2)
                    .setArg3(arg3)
                    .setArgs(new HashMap<>(data))
                    .setFailed(failed);
            WDUT.commitEvent(builder);

            if (verbose) {
                Log.i("vap-monitor-hz-log", "++++++++++++++++++++++++++monitor start++++++++++++++++++++++++++++++++");
                for (String key : data.keySet()) {
                    Log.i("vap-monitor-hz-log", String.format("%s=%s", key, data.get(key)));
                }
                Log.i("vap-monitor-hz-log", String.format("%s=%s", "failed", failed));
                Log.i("vap-monitor-hz-log", "++++++++++++++++++++++++++monitor end++++++++++++++++++++++++++++++++++++");
            }
            Log.i("vap-monitor-hz-log", "WDUT.commitEvent(builder) finished");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
