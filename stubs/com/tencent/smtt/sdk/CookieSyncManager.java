/* Stand-in for the X5 (TBS) web SDK, which no registry serves: the engine is not rebuilt; it hands on to android.webkit, as the SDK does when no X5 core is installed. */
package com.tencent.smtt.sdk;

import android.content.Context;

@SuppressWarnings("deprecation")
public class CookieSyncManager {
    private static CookieSyncManager instance;
    private final android.webkit.CookieSyncManager system;

    private CookieSyncManager(Context context) {
        system = android.webkit.CookieSyncManager.createInstance(context);
    }

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (instance == null) {
            instance = new CookieSyncManager(context);
        }
        return instance;
    }

    public void sync() {
        system.sync();
    }

    public void startSync() {
        system.startSync();
    }

    public void stopSync() {
        system.stopSync();
    }
}
