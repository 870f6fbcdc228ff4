package com.fenvolin.lib.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Hands out the app's SharedPreferences files; multiProcess opens them so that other processes'
 * writes are read again.
 */
public class PreferenceStorage {

    private static final PreferenceStorage INSTANCE = new PreferenceStorage();

    public static PreferenceStorage getInstance() {
        return INSTANCE;
    }

    public SharedPreferences getSharedPreferences(Context context, String name, int mode, boolean multiProcess) {
        return context.getSharedPreferences(name, multiProcess ? mode | Context.MODE_MULTI_PROCESS : mode);
    }
}
