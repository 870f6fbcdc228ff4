/*
 * Thin wrappers over private-mode SharedPreferences: each call opens the named file from the
 * Context, and writes use apply, which updates memory at once and persists to disk asynchronously.
 */
package com.qualator.httpdns.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    public static void putString(Context ctx, String name, String key, String value) {
        SharedPreferences.Editor shared = ctx.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        shared.putString(key, value);
        shared.apply();
    }

    public static String getString(Context ctx, String name, String key) {
        // A missing key reads as an empty string, not null.
        return getString(ctx, name, key, "");
    }

    public static String getString(Context ctx, String name, String key, String defaultValue) {
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void remove(Context ctx, String name, String key) {
        SharedPreferences.Editor shared = ctx.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        shared.remove(key);
        shared.apply();
    }

    /**
     * Removes every key in the named file, not just one.
     */
    public static void clear(Context ctx, String name) {
        SharedPreferences.Editor shared = ctx.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        shared.clear();
        shared.apply();
    }

    public static boolean contains(Context ctx, String name, String key) {
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE).contains(key);
    }
}
