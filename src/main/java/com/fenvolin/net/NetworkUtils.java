/*
 * Static helpers that report network state for requests. getNetworkInfo is the base that
 * isNetworkAvailable and getNetworkType read, and toNetworkName turns a type into a label. Proxy
 * details come from the http.proxyHost and http.proxyPort system properties. Failures become null,
 * -1 or empty strings instead of exceptions.
 */
package com.fenvolin.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.lib.log.Logger;

/**
 * Network state for the requests: connectivity, network type, proxy and SIM serial.
 */
public class NetworkUtils {

	/**
	 * Shares the kdnet logger that NetUtils owns.
	 */
	public static Logger getLogger() {
		return NetUtils.getLogger();
	}

	/**
	 * The active network, or null when there is none or it cannot be read.
	 */
	public static NetworkInfo getNetworkInfo(Context context) {
		try {
			return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * ConnectivityManager's type of the network, -1 when not connected.
	 */
	public static int getNetworkType(Context context, NetworkInfo info) {
		// A null or disconnected network gives -1, which toNetworkName maps to "none".
		return info == null || !info.isConnected() ? -1 : info.getType();
	}

	public static String toNetworkName(int type) {
		switch (type) {
			case -1:
				return "none";
			case ConnectivityManager.TYPE_WIFI:
				return "wifi";
			case ConnectivityManager.TYPE_MOBILE:
				return "mobile";
		}
		// Any type other than -1, Wi-Fi or mobile falls through to here.
		return "other";
	}

	public static String getIccid(Context context) {
		try {
			String iccid = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
			return iccid == null ? "" : iccid;
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean hasProxy(Context context) {
		// Both parts must hold, so a host with a missing or non-numeric port counts as no proxy.
		return !TextUtils.isEmpty(getProxyHost(context)) && getProxyPort(context) > 0;
	}

	public static String getProxyHost(Context context) {
		return System.getProperty("http.proxyHost");
	}

	public static int getProxyPort(Context context) {
		try {
			// A missing property passes null to parseInt, which throws, so the catch returns -1.
			return Integer.parseInt(System.getProperty("http.proxyPort"));
		} catch (Exception e) {
			return -1;
		}
	}

	public static String getStackTraceString(Throwable throwable) {
		return Log.getStackTraceString(throwable);
	}
}
