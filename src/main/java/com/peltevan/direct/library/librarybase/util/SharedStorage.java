/*
 * Thin wrapper over one SharedPreferences instance. Reads pass straight through with the caller's
 * default. Writes go through the editor from edit, which the caller must commit or apply.
 * forModule opens the preferences named by a ModuleName, using the application context held in
 * WDLiveApp.
 */
package com.peltevan.direct.library.librarybase.util;

import android.content.SharedPreferences;

import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.wdutils.PrefUtils;

import com.peltevan.direct.application.WDLiveApp;

public class SharedStorage {
    public SharedPreferences prefs = null;

    static {
        LoggerFactory.getLogger("SharedStorage");
    }

    public SharedStorage(SharedPreferences pfs) {
        prefs = pfs;
    }

    public static SharedStorage forModule(ModuleName module) {
        return new SharedStorage(PrefUtils.getPreferences(WDLiveApp.WDLiveAppContext, module.getValue()));
    }

    public String getString(String key, String value) {
        return prefs.getString(key, value);
    }

    public boolean getBoolean(String key, boolean value) {
        return prefs.getBoolean(key, value);
    }

    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }

    /**
     * Each module's value is the preferences name, and toString returns it, so concatenating a
     * constant into a string yields that name.
     */
    public enum ModuleName {
        ACCOUNT("com.peltevan.direct.account"),
        LIVE("com.peltevan.direct.live");

        public final String mValue;

        ModuleName(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }

        @Override
        public String toString() {
            return getValue();
        }
    }
}
