/*
 * Public entry point that forwards channel and build-number lookups to ChannelReader, which loads
 * and caches them.
 */
package com.jalnelix.channel;

import android.content.Context;

public final class ChannelInfo {

    public static synchronized String getChannel(Context context) {
        return ChannelReader.getChannel(context);
    }

    public static synchronized String getBuildNum(Context context) {
        return ChannelReader.getBuildNum(context);
    }

}
