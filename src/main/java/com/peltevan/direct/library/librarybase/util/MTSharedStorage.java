/*
 * Read-only wrapper around one SharedPreferences file per module. forModule opens the file named
 * by the module's value through PrefUtils with the app context, and the getters pass key and
 * default straight through. Writes go through the raw Editor returned by edit, which the caller
 * must commit or apply.
 */
package com.peltevan.direct.library.librarybase.util;

import android.content.SharedPreferences;

import com.peltevan.direct.application.WDLiveApp;

public class MTSharedStorage {
    private static final com.fenvolin.lib.log.Logger logger = com.fenvolin.lib.log.LoggerFactory.getLogger("SharedStorage");

    private SharedPreferences preferences = null;

    /**
     * Protected, so instances come from forModule or from subclasses that supply their own
     * preferences.
     */
    protected MTSharedStorage(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static MTSharedStorage forModule(MTSharedStorage.ModuleName module) {
        SharedPreferences preferences = com.fenvolin.wdutils.PrefUtils.getPreferences(WDLiveApp.WDLiveAppContext, module.getValue());
        return new MTSharedStorage(preferences);
    }

    public String getString(String key, String defValue) {
        return this.preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return this.preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return this.preferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return this.preferences.getBoolean(key, defValue);
    }

    public SharedPreferences.Editor edit() {
        return this.preferences.edit();
    }

    /**
     * Each module's value is its preferences file name, and toString returns the same value, so
     * concatenating a module yields that name.
     */
    public static enum ModuleName {
        ACCOUNT("com.peltevan.direct.account"),
        LIVE("com.peltevan.direct.live"),
        DEBUG("com.peltevan.direct.debug");

        private final String mValue;

        private ModuleName(String value) {
            this.mValue = value;
        }

        public String getValue() {
            return this.mValue;
        }

        public String toString() {
            return this.getValue();
        }
    }
}
