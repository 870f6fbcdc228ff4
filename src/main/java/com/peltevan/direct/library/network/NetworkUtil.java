/*
 * Reports whether a network is up, what kind it is and its speed class; it also turns fastjson
 * objects into maps and bundles and writes request traces. getNetworkType yields a code, and
 * getNetworkClass then sorts that code into a class. The only shared state is the logger.
 */
package com.peltevan.direct.library.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Network state for the app, the JSON to map/bundle conversions of the jump router, and the
 * request trace log.
 */
public class NetworkUtil {

    private static final Logger logger = LoggerFactory.getLogger("network");

    /**
     * Delegates to the tracking library's check; isConnected returns the same answer.
     */
    public static boolean isNetworkAvailable(Context context) {
        return com.jalnelix.android.lib.ut.util.NetworkUtil.isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * The active network's type: ConnectivityManager.TYPE_WIFI, or the telephony network type of a
     * mobile connection; -1 without a network.
     */
    public static int getNetworkType(Context context) {
        // getActiveNetworkInfo is null when no network is active, and the next check turns that
        // into -1.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Wifi gives -2, which getNetworkClass maps to 0; any other connected type gives its
        // subtype, e.g. an LTE link gives NETWORK_TYPE_LTE and so class 3.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? -2 : info.getSubtype();
    }

    /**
     * 0 wifi, 1 2G, 2 3G, 3 4G, -1 other, for a type from getNetworkType.
     */
    public static int getNetworkClass(Context context, int networkType) {
        // The context is not read; only the code decides the class.
        switch (networkType) {
            case -2:
                return 0;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            // Covers -1, unknown subtypes and subtypes not listed, such as 5G, which are all
            // reported as other.
            default:
                return -1;
        }
    }

    public static Map<String, Object> toMap(JSONObject json) {
        // Copies the entries, so later changes to the map leave the JSON object untouched; a null
        // object gives an empty map.
        return json == null ? new HashMap<String, Object>() : new HashMap<String, Object>(json);
    }

    /**
     * Each value as its string; a null object gives an empty bundle.
     */
    public static Bundle toBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        if (json != null) {
            for (Map.Entry<String, Object> entry : json.entrySet()) {
                // Non-null values become their string form, e.g. the number 5 becomes "5"; a null
                // value is stored as a null string under its key.
                bundle.putString(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
        }
        return bundle;
    }

    public static void trace(String event, String scope, String name, String version) {
        // For example, trace("start", "shop", "list", "1.0") logs start:shop/list/1.0 at debug
        // level.
        logger.debug(event + ":" + scope + "/" + name + "/" + version);
    }
}
