/*
 * Stores and reads preference values as strings in named SharedPreferences files obtained through
 * PreferenceStorage, with "qualator" as the file for the methods that take no scene. Every write
 * goes through putValue and every read through getRawString, both resolving the file with
 * getPreferences. Reads swallow exceptions and fall back to the caller's default, and an empty
 * stored string also counts as unset.
 */
package com.fenvolin.wdutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.storage.PreferenceStorage;

public class PrefUtils {

  private static Logger logger = LoggerFactory.getLogger("wdutils");

  public static String getString(Context context, String key, String defValue) {
    String value = defValue;
    try {
      value = getRawString(context, "qualator", key, defValue);
      if (TextUtils.isEmpty(value)) {
        return defValue;
      }
    } catch (Exception e) {
    }
    return value;
  }

  /**
   * The number is stored as text and parsed on read; a stored "abc" fails parsing and returns
   * defValue, as does an empty string.
   */
  public static int getInt(Context context, String key, int defValue) {
    int value = defValue;
    try {
      String strValue = getRawString(context, "qualator", key, Integer.toString(defValue));
      if (TextUtils.isEmpty(strValue)) {
        return defValue;
      }
      value = Integer.parseInt(strValue);
    } catch (Exception e) {
    }
    return value;
  }

  /**
   * Written as decimal text, so it reads back through getString on the same key.
   */
  public static void putLong(Context context, String key, long value) {
    putValue(context, "qualator", key, Long.toString(value));
  }

  public static void putString(Context context, String scene, String key, String value) {
    putValue(context, scene, key, value);
  }

  /**
   * Same fallback rules as getString, but for a caller-chosen scene.
   */
  public static String getStringOrDefault(Context context, String scene, String key,
                                          String defaultValue) {
    String value = defaultValue;
    try {
      value = getRawString(context, scene, key, defaultValue);
      if (TextUtils.isEmpty(value)) {
        return defaultValue;
      }
    } catch (Exception e) {
    }
    return value;
  }

  /**
   * Ignores an empty key or null value; any object is saved via String.valueOf, and commit writes
   * synchronously on the calling thread.
   */
  public static void putValue(Context context, String scene, String key, Object value) {
    if (TextUtils.isEmpty(key) || value == null) {
      return;
    }

    SharedPreferences.Editor editor = getPreferences(context, scene).edit();
    editor.putString(key, String.valueOf(value));
    editor.commit();
  }

  private static String getRawString(Context context, String scene, String key, String defValue) {
    return getPreferences(context, scene).getString(key, defValue);
  }

  /**
   * An empty or null scene falls back to the package name as the file name.
   */
  public static SharedPreferences getPreferences(Context context, String scene) {
    String scenename = scene;
    if (TextUtils.isEmpty(scene)) {
      scenename = context.getPackageName();
    }
    return PreferenceStorage.getInstance().getSharedPreferences(context, scenename, Context.MODE_PRIVATE, true);
  }
}
