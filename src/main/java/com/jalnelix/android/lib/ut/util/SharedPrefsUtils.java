/*
 * Stores and reads strings in a SharedPreferences file. The overloads pass down to
 * putStringToPrefs and getStringFromPrefs, using the package name as the file name and
 * MODE_PRIVATE unless a mode is given.
 */
package com.jalnelix.android.lib.ut.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用于存取SharedPreferences工具类
 */
public class SharedPrefsUtils {
    public static boolean putString(Context context, String key, String value) {
        return putStringWithMode(context, key, value, Context.MODE_PRIVATE);
    }

    public static boolean putStringWithMode(Context context, String key, String value, int mode) {
        return putStringToPrefs(context, context.getPackageName(), key, value, mode);
    }

    /**
     * adbId names the preferences file. commit writes synchronously and returns whether the value
     * was saved; a null context throws here, unlike on the read path.
     */
    public static boolean putStringToPrefs(Context context, String adbId, String key, String value, int mode) {
        SharedPreferences.Editor editor = context.getSharedPreferences(adbId, mode).edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static String getString(Context context, String key) {
        return getStringWithDefault(context, key, null);
    }

    public static String getStringWithDefault(Context context, String key, String defaultValue) {
        // A null context passes a null file name, but getStringFromPrefs returns before using it.
        return getStringFromPrefs(context, context == null ? null : context.getPackageName(), key, Context.MODE_PRIVATE, defaultValue);
    }

    /**
     * Returns "" rather than defaultValue when the context or the preferences object is null.
     * Otherwise it returns the stored value, or defaultValue when the key is missing, so getString
     * on a missing key gives null.
     */
    public static String getStringFromPrefs(Context context, String adbId, String key, int mode, String defaultValue) {
        if (context == null) {
            return "";
        }
        SharedPreferences preferences = context.getSharedPreferences(adbId, mode);
        if (preferences != null) {
            return preferences.getString(key, defaultValue);
        }
        return "";
    }


}
