/*
 * Stand-in for the Walle channel library (com.meituan.android.walle, not served by Maven Central):
 * the channel written into the APK's signing block.
 */
package com.meituan.android.walle;

public final class ChannelInfo {
    private final String channel;

    ChannelInfo(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
