package com.jalnelix.android.lib.media.mediakit;

import android.content.Context;

/**
 * Entry of the media kit: holds the application context its players and panels use.
 */
public class WDMediaKit {
    private static final WDMediaKit INSTANCE = new WDMediaKit();
    private static Context context;

    public static WDMediaKit getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return context;
    }

    public void init(Context context) {
        WDMediaKit.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
