package com.jalnelix.android.lib.adaptee;

import android.content.Context;

/**
 * Supplies the app's distribution channel and build number.
 */
public interface ChannelInfoAdaptee {
    String getChannel(Context context);

    String getBuildNum(Context context);
}
