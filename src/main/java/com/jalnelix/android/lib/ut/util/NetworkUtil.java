package com.jalnelix.android.lib.ut.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network state for the report payload and the upload scheduler: whether a network is up, its
 * access type ("wifi" or "mobile") and subtype, and this device's IPv4 address.
 */
public final class NetworkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager == null ? null : manager.getActiveNetworkInfo();
        } catch (Throwable t) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The access type: "wifi", "mobile", or "" without a connected network.
     */
    public static String getAccess(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * The access subtype, such as "LTE", or "".
     */
    public static String getAccessSubtype(Context context) {
        NetworkInfo info = activeNetwork(context);
        String subtype = info == null ? null : info.getSubtypeName();
        return subtype == null ? "" : subtype;
    }

    /**
     * The first IPv4 address that is not a loopback one, or "".
     */
    public static String getIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Throwable t) {
            DebugLog.e("get ip error:" + t);
        }
        return "";
    }
}
