/*
 * Reads the active network and the SIM operator through system services and reduces them to the
 * integer codes listed below; getNetworkName and getOperatorName turn those codes back into
 * labels. Each system lookup catches any Throwable and falls back to a null network, 0 or
 * "unknown", so a missing service or context yields those defaults instead of an exception.
 */
package com.qualator.httpdns.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network and operator of the device. Network types: 0 none, 1 wifi, 2 2G, 3 3G, 4 4G. Operator
 * types: 0 unknown, 3 telecom, 4 mobile, 5 unicom.
 */
public class NetworkUtil {

    /**
     * Connected, not merely present: a network that exists but is still connecting gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Wi-Fi is decided by type; every other connection is classified by its subtype alone.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Any subtype not listed, including unknown and newer ones, counts as 3G; e.g.
        // NETWORK_TYPE_UMTS and NETWORK_TYPE_NR both give 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 3;
        }
    }

    public static int getOperatorType(Context context) {
        String operator = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            operator = tm == null ? null : tm.getSimOperator();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Null only when the service is missing or the call failed; an empty operator string, as
        // with no SIM, falls through every comparison to 0.
        if (operator == null) {
            return 0;
        }
        // Each group of codes maps to one operator type from the table above; matching is exact,
        // so a code with extra characters also gives 0.
        if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
            return 3;
        }
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004") || operator.equals("46007")) {
            return 4;
        }
        if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
            return 5;
        }
        return 0;
    }

    /**
     * Any code outside 1 to 4, including 0, gives "NONE".
     */
    public static String getNetworkName(int networkType) {
        switch (networkType) {
            case 1:
                return "WIFI";
            case 2:
                return "2G";
            case 3:
                return "3G";
            case 4:
                return "4G";
            default:
                return "NONE";
        }
    }

    /**
     * Any code other than 3, 4 or 5 gives "unknown".
     */
    public static String getOperatorName(int operatorType) {
        switch (operatorType) {
            case 3:
                return "telecom";
            case 4:
                return "mobile";
            case 5:
                return "unicom";
            default:
                return "unknown";
        }
    }

    /**
     * The operator name the system reports, or "unknown".
     */
    public static String getNetworkOperatorName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm == null ? null : tm.getNetworkOperatorName();
            return name == null || name.length() == 0 ? "unknown" : name;
        } catch (Throwable e) {
            return "unknown";
        }
    }

    /**
     * Shared by isNetworkAvailable and getNetworkType, so both treat a failed lookup as no
     * network.
     */
    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Throwable e) {
            return null;
        }
    }
}
