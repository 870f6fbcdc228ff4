/*
 * Implements ChannelInfoAdaptee by passing each call, with its context unchanged, to the matching
 * static ChannelInfo method and returning that result.
 */
package com.jalnelix.android.lib.adapter;

import android.content.Context;

import com.jalnelix.android.lib.adaptee.ChannelInfoAdaptee;
import com.jalnelix.channel.ChannelInfo;

public final class ChannelInfoDelegate implements ChannelInfoAdaptee {

    @Override
    public String getChannel(Context context) {
        return ChannelInfo.getChannel(context);
    }


    @Override
    public String getBuildNum(Context context) {
      return ChannelInfo.getBuildNum(context);
    }
}
