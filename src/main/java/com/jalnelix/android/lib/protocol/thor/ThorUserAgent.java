/*
 * Builds and caches the User-Agent string from the OS release, an app identifier, the app's
 * version name and SDK_VERSION. The first call computes the string under a lock, and every later
 * call returns the same cached value. Because of this, the context and ThorManager state seen on
 * that first call decide the result.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;

final class ThorUserAgent {
	
	private static final String SDK_VERSION = "2.3.15";
	
	private static final String UA_FORMAT = "Android/%s WDAPP(%s/%s) Thor/%s";
	
	private static String userAgent;

	private final static Object lock = new Object();

	/**
	 * Maps app ids to the short names used in the agent string; the static block seeds it, and
	 * getAppId adds any configured alias.
	 */
	private static HashMap<String,String> DEFAULT_USER_AGETNT_APPID = new HashMap<String, String>();

	public static String from(Context context) {
		if (userAgent == null) {
			synchronized (lock) {
				if (userAgent == null) {
					// The four %s slots take, in order, the OS release, the app id, the app
					// version and SDK_VERSION. A null version from a null context prints as
					// "null".
					userAgent = String.format(UA_FORMAT, Build.VERSION.RELEASE, getAppId(context), getAppVersion(context),  SDK_VERSION);
				}
			}
		}
		return userAgent;
	}

	private static String getAppId(Context context){
	    String appId = ThorManager.getInstance().getAppId();
	    String appAplias = ThorManager.getInstance().getAppAplias();
	    // A non-empty alias wins and is remembered for this app id. Otherwise a seeded short name
	    // is used, and the raw app id is the final fallback.
	    if(!TextUtils.isEmpty(appAplias)){
	    	DEFAULT_USER_AGETNT_APPID.put(appId,appAplias);
	        return appAplias;
        }
        String realAppId = DEFAULT_USER_AGETNT_APPID.get(appId);
        if(!TextUtils.isEmpty(realAppId)){
	        return realAppId;
        }
	    return appId;
	}

	private static String getAppVersion(Context context){
		if(context == null){
			return null;
		}
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when the package lookup throws.
		return "unknown";
	}

	static {
		DEFAULT_USER_AGETNT_APPID.put("com.chunfen.brand5","BanJia");
		DEFAULT_USER_AGETNT_APPID.put("com.fenvolin.haidai","HaiDai");
		DEFAULT_USER_AGETNT_APPID.put("com.fenvolin.qualator.buyer","WDBuyer");
		DEFAULT_USER_AGETNT_APPID.put("com.geili.fenvolin","KD");
		DEFAULT_USER_AGETNT_APPID.put("com.jalnelix.container","PPS");
		DEFAULT_USER_AGETNT_APPID.put("com.jalnelix.campus","WDCampus");
		DEFAULT_USER_AGETNT_APPID.put("com.jalnelix.sword","VDSword");
		DEFAULT_USER_AGETNT_APPID.put("com.jalnelix.tuwen","VDTuwen");
		DEFAULT_USER_AGETNT_APPID.put("com.jalnelix.jobber","WDJobber");
		DEFAULT_USER_AGETNT_APPID.put("com.jalnelix.pos","WDPos");
		DEFAULT_USER_AGETNT_APPID.put("com.jalnelix.minishop","WDMiniShop");
		DEFAULT_USER_AGETNT_APPID.put("com.fenvolin.weishop","WD");
		DEFAULT_USER_AGETNT_APPID.put("com.fangxin.assessment","fangxin");
	}

}
