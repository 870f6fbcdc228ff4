/*
 * Turns ParamInfo reports into events sent through WDUT.trackEvent. A page-finish report becomes a
 * loadSuccess event carrying url and time. A page-error report becomes a loadFailed event with
 * failingUrl and time, plus an args map of error code, description and current network state.
 * Other report types are ignored.
 */
package com.qualator.lib.webview.external.report;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.qualator.lib.webview.external.ParamInfoListener;
import com.qualator.lib.webview.util.ParamInfo;

import java.util.HashMap;

public class UtReporter implements ParamInfoListener {
    @Override
    public void onReport(ParamInfo paramInfo) {
        // Both outcomes share event id 3104 and differ by arg1.
        if (paramInfo.type == ParamInfo.UT_NAME.UT_PAGE_FINISH) {
            UTEventInfo event = UTEventInfo.newBuilder()
                    .setEventId(3104)
                    .setArg1("loadSuccess")
                    .setArg2(paramInfo.params.get("url"))
                    .setArg3(paramInfo.params.get("time"))
                    .build();
            WDUT.trackEvent(event);
        } else if (paramInfo.type == ParamInfo.UT_NAME.UT_PAGE_ERROR) {
            HashMap<String, String> args = new HashMap<>();
            args.put("code", paramInfo.params.get("errorCode"));
            args.put("error", paramInfo.params.get("description"));
            args.put("network", currentNetworkState());

            UTEventInfo event = UTEventInfo.newBuilder()
                    .setEventId(3104)
                    .setArg1("loadFailed")
                    .setArg2(paramInfo.params.get("failingUrl"))
                    .setArg3(paramInfo.params.get("time"))
                    .setArgs(new HashMap<String, Object>(args))
                    .build();
            WDUT.trackEvent(event);
        }
    }


    /**
     * Returns the active network's detailed state name, such as CONNECTED. It returns "unknown"
     * when there is no active network or the lookup throws, and "context null" when WDUT has no
     * Application.
     */
    private String currentNetworkState() {
        String netStatus = "unknown";
        Application application = WDUT.getApplication();
        if (application == null) {
            return "context null";
        }
        try {
            ConnectivityManager connectivityMgr = ((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo connectivityInfo = connectivityMgr == null ? null : connectivityMgr.getActiveNetworkInfo();
            if (connectivityInfo != null) {
                netStatus = connectivityInfo.getDetailedState().name();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return netStatus;
    }
}
