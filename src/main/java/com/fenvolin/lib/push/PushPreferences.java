/*
 * Static wrapper that reads and writes string, long and boolean values in a single private
 * SharedPreferences file, "preference_push". Every call looks the file up again from the given
 * context, and each write applies one key through its own editor.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.content.SharedPreferences;

class PushPreferences {

    private static final String NAME_PUSH = "preference_push";

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(NAME_PUSH,
                Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        // commit writes synchronously and returns whether the value reached storage, so callers
        // can check the boolean; the calling thread waits for the write.
        return edit.commit();
    }

    public static String getString(Context context, String key) {
        // Returns null when the key is absent.
        return getStringOrDefault(context, key, null);
    }

    public static String getStringOrDefault(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(NAME_PUSH,
                Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(NAME_PUSH,
                Context.MODE_PRIVATE).edit();
        edit.putLong(key, value);
        return edit.commit();
    }

    public static long getLong(Context context, String key) {
        // A missing key yields -1, so a stored -1 can't be told apart from an absent value.
        return getLongOrDefault(context, key, -1);
    }

    public static long getLongOrDefault(Context context, String key, long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(NAME_PUSH,
                Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(NAME_PUSH,
                Context.MODE_PRIVATE).edit();
        edit.putBoolean(key, value);
        return edit.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key yields false.
        return getBooleanOrDefault(context, key, false);
    }

    public static boolean getBooleanOrDefault(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(NAME_PUSH,
                Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }
}
