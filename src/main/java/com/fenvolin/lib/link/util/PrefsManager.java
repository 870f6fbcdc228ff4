/*
 * Hands out one SharedPrefs wrapper per preference file name and keeps them in a static map for
 * the life of the process. Each wrapper holds the Context and name it was created with. It opens
 * the private preference file anew on every read or write, so it caches no values of its own.
 * Writes use commit, which saves synchronously and returns whether the write succeeded.
 */
package com.fenvolin.lib.link.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PrefsManager {

    /**
     * Entries are never removed, so the Context passed with the first request for a name is the
     * one every later caller's wrapper uses.
     */
    private static Map<String, SharedPrefs> instances = new ConcurrentHashMap<>();
    /**
     * Synchronized so two callers asking for the same name cannot each create a wrapper. A null or
     * empty name falls back to ".fenvolin".
     */
    public static synchronized SharedPrefs getPreferences(Context context, String name){
        if(TextUtils.isEmpty(name)){
            name = ".fenvolin";
        }
        SharedPrefs instance = instances.get(name);
        if(instance == null){
            instance = new SharedPrefs(context, name);
            instances.put(name, instance);
        }
        return instance;
    }

    public static class SharedPrefs{

        /**
         * Kept as passed; every accessor resolves the preference file through it.
         */
        private Context context;
        private String name;

        public SharedPrefs(Context context, String name){
            this.context = context;
            this.name = name;
        }

        public boolean putString(String key, String value){
            // Repeated lookups are cheap because the platform caches SharedPreferences per name.
            // commit blocks the calling thread until the value is written.
            SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            return editor.commit();
        }

        public String getString(String key){
            // Returns null when the key is absent.
            return getString(key, null);
        }

        public String getString(String key, String defValue){
            SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            // A key stored under a different type makes SharedPreferences throw ClassCastException
            // rather than return the default.
            return sharedPreferences.getString(key, defValue);
        }

        public boolean putInt(String key, int value){
            SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            return editor.commit();
        }

        public int getInt(String key, int defValue){
            SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            return sharedPreferences.getInt(key, defValue);
        }

        public boolean putLong(String key, long value){
            SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(key, value);
            return editor.commit();
        }

        public long getLong(String key){
            // Absent keys read as -1.
            return getLong(key, -1L);
        }

        public long getLong(String key, long defValue){
            SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            return sharedPreferences.getLong(key, defValue);
        }

        public boolean putBoolean(String key, boolean value){
            SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            return editor.commit();
        }

        public boolean getBoolean(String key, boolean defValue){
            SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean(key, defValue);
        }
    }

}
