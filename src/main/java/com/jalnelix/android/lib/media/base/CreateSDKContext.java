package com.jalnelix.android.lib.media.base;

import android.content.Context;

import com.jalnelix.android.lib.media.mediakit.WDMediaKit;

/**
 * The application context the media kit was started with.
 */
public class CreateSDKContext {

    public static Context getContext() {
        return WDMediaKit.getContext();
    }
}
