/*
 * Reads and writes string values in SharedPreferences files obtained through PreferenceStorage.
 * Unless another file name is given, the file is "WDAccount". Reads treat an empty stored string
 * the same as a missing one and return the default. Writes and removals silently do nothing when
 * no Context is configured. A null or empty file name resolves to the app's package name.
 */
package com.jalnelix.android.lib.wdaccount.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvolin.lib.storage.PreferenceStorage;
import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;

/**
 * 操作后存入内置存储。请注意：不要用于存储百万级别的数据
 */
public class PreferenceUtils {
    /**
     * Written with apply, so the value reaches disk asynchronously. Saving a null value is ignored
     * rather than removing the key.
     */
    public static void saveString(String key, String value){
        putValue("WDAccount", key, value);
    }

    /**
     * Uses the Context from ACCoreConfig; when it is null, the default is returned.
     */
    public static String loadString(String key, String defaultVal){
        return loadStringFromDefaultPrefs(ACCoreConfig.getInstance().getContext(), key, defaultVal);
    }

    public static String loadStringFromDefaultPrefs(Context context, String key, String defaultValue) {
        String result;
        try {
            result = readString(context, "WDAccount", key, defaultValue);
            // A stored "" falls through to defaultValue, just as a missing key does.
            if(!TextUtils.isEmpty(result)) {
                return result;
            }
        } catch (Exception e) {
            ACUtil.getLogger().error("ACPrefereUtil loadString error", e);
        }
        return defaultValue;
    }

    public static String loadStringFromPrefs(String prefsCfg, String key, String defaultValue) {
        return loadStringFromContext(ACCoreConfig.getInstance().getContext(), prefsCfg, key, defaultValue);
    }

    public static String loadStringFromContext(Context context, String prefsCfg, String key, String defaultValue) {
        String result;
        try {
            result = readString(context, prefsCfg, key, defaultValue);
            if(!TextUtils.isEmpty(result)) {
                return result;
            }
        } catch (Exception e) {
            ACUtil.getLogger().error("ACPrefereUtil loadString error", e);
        }
        return defaultValue;
    }

    /**
     * Removes only when the key exists and uses commit, so the removal is written synchronously
     * before this method returns.
     */
    public static void removeString(String key) {
        SharedPreferences pref = getPreferences(ACUtil.getContext(), "WDAccount");
        if (pref == null) return;
        if (pref.contains(key)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    private static void putValue(String type, String key, Object value) {
        // A null or empty key, or a null value, is dropped without any error.
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        SharedPreferences setting = getPreferences(ACUtil.getContext(), type);
        if (setting == null) return;
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(key, String.valueOf(value));
        editor.apply();
    }

    private static String readString(Context context, String prefsCfg, String key, String defaultValue) {
        SharedPreferences setting = getPreferences(context, prefsCfg);
        if (setting == null) return defaultValue;
        return setting.getString(key, defaultValue) ;
    }

    /**
     * Unlike removeString, this removes unconditionally and writes asynchronously with apply.
     */
    public static void removeKeyFromPrefs(String key, String prefsCfg) {
        SharedPreferences pref = getPreferences(ACUtil.getContext(), prefsCfg);
        if (pref == null) return;
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * A null Context yields null, which every caller treats as "use the default" or "do nothing".
     */
    private static SharedPreferences getPreferences(Context context, String prefsCfg) {
        if (context == null) return null;
        if (TextUtils.isEmpty(prefsCfg)) {
            prefsCfg = context.getPackageName();
        }
        return PreferenceStorage.getInstance().getSharedPreferences(context, prefsCfg, Context.MODE_PRIVATE, true);
    }
}
