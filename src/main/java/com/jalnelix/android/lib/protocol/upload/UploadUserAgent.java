/*
 * Builds one User-Agent string from the Android OS release, an app id, the app's version name and
 * the SDK version, and caches it. from() formats it once under a lock, using getAppId, which maps
 * the package name through a fixed table and falls back to the package name itself, and
 * getAppVersion, which asks the package manager for the version name. Later calls return the
 * cached string whatever Context they pass.
 */
package com.jalnelix.android.lib.protocol.upload;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;

final class UploadUserAgent {

    private static final Object LOCK = new Object();
    /**
     * The four placeholders are filled in order: OS release, app id, app version, SDK version,
     * e.g. "Android/13 WDAPP(MyApp/1.0) WDUpload/2.3.15".
     */
    private static final String UA_FORMAT = "Android/%s WDAPP(%s/%s) WDUpload/%s";
    private static String userAgent;
    /**
     * Maps package names to short app ids; getAppId also adds an entry that maps an unlisted
     * package to itself.
     */
    private static HashMap<String, String> DEFAULT_USER_AGETNT_APPID = new HashMap<>();

    static {
        DEFAULT_USER_AGETNT_APPID.put("com.chunfen.brand5", "BanJia");
        DEFAULT_USER_AGETNT_APPID.put("com.fenvolin.haidai", "HaiDai");
        DEFAULT_USER_AGETNT_APPID.put("com.fenvolin.qualator.buyer", "WDBuyer");
        DEFAULT_USER_AGETNT_APPID.put("com.geili.fenvolin", "KD");
        DEFAULT_USER_AGETNT_APPID.put("com.jalnelix.container", "PPS");
        DEFAULT_USER_AGETNT_APPID.put("com.jalnelix.campus", "WDCampus");
        DEFAULT_USER_AGETNT_APPID.put("com.jalnelix.sword", "VDSword");
        DEFAULT_USER_AGETNT_APPID.put("com.jalnelix.tuwen", "VDTuwen");
        DEFAULT_USER_AGETNT_APPID.put("com.jalnelix.jobber", "WDJobber");
        DEFAULT_USER_AGETNT_APPID.put("com.jalnelix.pos", "WDPos");
        DEFAULT_USER_AGETNT_APPID.put("com.jalnelix.minishop", "WDMiniShop");
        DEFAULT_USER_AGETNT_APPID.put("com.fenvolin.weishop", "WD");
        DEFAULT_USER_AGETNT_APPID.put("com.fangxin.assessment", "fangxin");
    }

    private static final String SDK_VERSION = "2.3.15";

    /**
     * The unlocked check skips the lock once the string exists; the second check inside the lock
     * stops two threads that both saw null from building it twice, so the first caller's Context
     * fixes the result.
     */
    public static String from(Context context) {
        if (userAgent != null) {
            return userAgent;
        }
        synchronized (LOCK) {
            if (userAgent == null) {
                userAgent = String.format(UA_FORMAT, Build.VERSION.RELEASE, getAppId(context), getAppVersion(context), SDK_VERSION);
            }
        }
        return userAgent;
    }

    private static String getAppId(Context context) {
        String packageName = context.getPackageName();
        String appName = DEFAULT_USER_AGETNT_APPID.get(packageName);
        // A missing or empty mapping falls back to the package name, which is stored so the next
        // lookup finds it.
        if (TextUtils.isEmpty(appName)) {
            DEFAULT_USER_AGETNT_APPID.put(packageName, packageName);
            appName = packageName;
        }
        return appName;
    }

    private static String getAppVersion(Context context) {
        String versionName = null;
        // A null context returns null, which String.format writes as the text "null" in the
        // version slot.
        if (context == null) {
            return versionName;
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "unknown";
        }
        return versionName;
    }
}
