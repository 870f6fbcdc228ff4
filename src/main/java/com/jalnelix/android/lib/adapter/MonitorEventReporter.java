/*
 * Turns monitoring reports, each given as a key and a string map, into trace events committed
 * through WDUT.commitEvent. report drops null or empty maps, then picks a handler by key, ignoring
 * case. The thor, httpdns, WDUpload and vap or vap-hybrid handlers each set their own event id,
 * page, arg1 to arg3 and failed flag. Any other key goes out as a generic event with the key as
 * its page. Each handler copies the map into the event, logs every entry only when debugLogging is
 * set, and catches and prints its own exceptions, so report does not throw from them.
 */
package com.jalnelix.android.lib.adapter;

import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.adaptee.MonitorService;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

import java.util.HashMap;
import java.util.Map;

public class MonitorEventReporter implements MonitorService {

    /**
     * Set once by the constructor; when true, each handler also logs every parameter, and the
     * failed flag where it has one, between start and end banners.
     */
    private boolean debugLogging = false;
    
    
    
    

    public MonitorEventReporter(boolean debugLogging) {
        super();
        this.debugLogging = debugLogging;
    }

    /**
     * Defaults to no parameter dumps; the one-line finish log is still written.
     */
    public MonitorEventReporter() {        
        this(false);
    }

    @Override
    public void report(String key, Map<String, String> params) {
        if (params == null || params.size() == 0) {
            return;
        }

        // A null key matches none of these, since equalsIgnoreCase(null) is false, so it takes the
        // generic path with a null page.
        if ("thor".equalsIgnoreCase(key)) {
            reportThor(params);
        } else if ("httpdns".equalsIgnoreCase(key)) {
            reportHttpDns(params);
        } else if ("WDUpload".equalsIgnoreCase(key)) {
            reportUpload(params);
        } else if ("vap".equalsIgnoreCase(key)) {
            reportVap(params);
        } else if ("vap-hybrid".equalsIgnoreCase(key)) {
            reportVap(params);
        } else {
        	reportGenericEvent(key, params);
        }
    }

    /**
     * Example: report("login", {a=1}) commits event 3221 with page login and args {a=1}, with no
     * failed flag and no arg1 to arg3.
     */
    private void reportGenericEvent(String key, Map<String, String> params){
        try {
            TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
            // The args get a copy of params, so later changes to the caller's map do not reach
            // this copy.
            builder.setEventId(3221).setPage(key).setArgs(new HashMap<String, String>(params));
            WDUT.commitEvent(builder);
            if (debugLogging) {
                Log.i("other-monitor-log", "++++++++++++++++++++++++++monitor start++++++++++++++++++++++++++++++++");
                for (String k: params.keySet()) {
                    Log.i("other-monitor-log", String.format("%s=%s", k, params.get(k)));
                }
                Log.i("other-monitor-log", "++++++++++++++++++++++++++monitor end++++++++++++++++++++++++++++++++++++");
            }
            // Logged on every commit that does not throw, whatever debugLogging is.
            Log.i("other-monitor-log", "WDUT.commitEvent(builder) finished");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void reportUpload(Map<String, String> params) {
        try {
            String httpStatusCode = params.get("http_status_code");
            String uploadPolicy = params.get("upload_policy");
            String statusCode = params.get("status_code");
            // Any value other than true, ignoring case, counts as failure, including a missing
            // upload_success; for example "TRUE" gives failed=false and "yes" gives failed=true.
            boolean failed = !"true".equalsIgnoreCase(params.get("upload_success"));
            TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
            builder.setEventId(3220).setPage("WDUpload")
                .setArg1(httpStatusCode).setArg2(uploadPolicy).setArg3(statusCode)
                .setArgs(new HashMap<String, String>(params)).setFailed(failed);
            WDUT.commitEvent(builder);
            if (debugLogging) {
                Log.i("upload-monitor-log", "++++++++++++++++++++++++++monitor start++++++++++++++++++++++++++++++++");
                for (String k: params.keySet()) {
                    Log.i("upload-monitor-log", String.format("%s=%s", k, params.get(k)));
                }
                Log.i("upload-monitor-log", String.format("%s=%s", "failed", failed));
                Log.i("upload-monitor-log", "++++++++++++++++++++++++++monitor end++++++++++++++++++++++++++++++++++++");
            }
            Log.i("upload-monitor-log", "WDUT.commitEvent(builder) finished");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportThor(Map<String, String> params) {
        try {
            String requestTime = params.get("request_time");
            String responseSize = params.get("response_size");
            String status = params.get("status");
            // Only a status of exactly 1 means success; a missing status, 0 or 200 all set
            // failed=true.
            boolean failed = !"1".equalsIgnoreCase(status);
            TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
            builder.setEventId(3103).setPage("thor")
                .setArg1(requestTime).setArg2(responseSize).setArg3(status)
                .setArgs(new HashMap<String, String>(params)).setFailed(failed);
            WDUT.commitEvent(builder);
            if (debugLogging) {
                Log.i("thor-monitor-log", "++++++++++++++++++++++++++monitor start++++++++++++++++++++++++++++++++");
                for (String k: params.keySet()) {
                    Log.i("thor-monitor-log", String.format("%s=%s", k, params.get(k)));
                }
                Log.i("thor-monitor-log", String.format("%s=%s", "failed", failed));
                Log.i("thor-monitor-log", "++++++++++++++++++++++++++monitor end++++++++++++++++++++++++++++++++++++");
            }
            Log.i("thor-monitor-log", "WDUT.commitEvent(builder) finished");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportHttpDns(Map<String, String> params) {
        try {
            // parseBoolean is true only for "true" in any case, so a missing or other value
            // reports success.
            boolean failed = Boolean.parseBoolean(params.get("failed"));
            String arg = params.get("argument");

            TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
            builder.setEventId(3117).setPage("httpdns")
                .setArgs(new HashMap<String, String>(params)).setFailed(failed);
            // argument picks which slot carries the failed flag as text: args1 puts "true" or
            // "false" in arg1, args2 puts it in arg2, and anything else, null included, leaves
            // both unset.
            if (TextUtils.equals(arg, "args1")) {
                builder.setArg1(String.valueOf(failed));
            } else if (TextUtils.equals(arg, "args2")) {
                builder.setArg2(String.valueOf(failed));
            }
            WDUT.commitEvent(builder);
            if (debugLogging) {
                Log.i("httpdns-monitor-log", "++++++++++++++++++++++++++monitor start++++++++++++++++++++++++++++++++");
                for (String k: params.keySet()) {
                    Log.i("httpdns-monitor-log", String.format("%s=%s", k, params.get(k)));
                }
                Log.i("httpdns-monitor-log", "++++++++++++++++++++++++++monitor end++++++++++++++++++++++++++++++++++++");
            }
            Log.i("httpdns-monitor-log", "WDUT.commitEvent(builder) finished");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares event id 3103 with reportThor but uses page WDNetworking, and reads failure from the
     * failed entry instead of deriving it from status.
     */
    private void reportVap(Map<String, String> params) {
        try {
            String requestTime = params.get("request_time");
            String responseSize = params.get("response_size");
            String status = params.get("status");
            //如果告警值是false，那么是没问题的
            boolean failed = Boolean.parseBoolean(params.get("failed"));
            TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
            builder.setEventId(3103).setPage("WDNetworking")
                    .setArg1(requestTime).setArg2(responseSize).setArg3(status)
                    .setArgs(new HashMap<String, String>(params)).setFailed(failed);
            WDUT.commitEvent(builder);
            if (debugLogging) {
                Log.i("vap-monitor-log", "++++++++++++++++++++++++++monitor start++++++++++++++++++++++++++++++++");
                for (String k: params.keySet()) {
                    Log.i("vap-monitor-log", String.format("%s=%s", k, params.get(k)));
                }
                Log.i("vap-monitor-log", String.format("%s=%s", "failed", failed));
                Log.i("vap-monitor-log", "++++++++++++++++++++++++++monitor end++++++++++++++++++++++++++++++++++++");
            }
            Log.i("vap-monitor-log", "WDUT.commitEvent(builder) finished");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
