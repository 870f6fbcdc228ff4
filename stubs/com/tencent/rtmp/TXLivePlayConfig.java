/* Stand-in for the live play SDK's player settings (not served): holds what its callers set. */
package com.tencent.rtmp;

/**
 * Only stores the settings; this stub's player never reads them, while the SDK's player applies
 * them.
 */
public class TXLivePlayConfig {
    boolean autoAdjustCacheTime;
    float maxAutoAdjustCacheTime;
    float minAutoAdjustCacheTime;
    boolean enableMessage;
    int connectRetryInterval;
    int connectRetryCount;

    public void setAutoAdjustCacheTime(boolean enable) {
        autoAdjustCacheTime = enable;
    }

    public void setMaxAutoAdjustCacheTime(float seconds) {
        maxAutoAdjustCacheTime = seconds;
    }

    public void setMinAutoAdjustCacheTime(float seconds) {
        minAutoAdjustCacheTime = seconds;
    }

    public void setEnableMessage(boolean enable) {
        enableMessage = enable;
    }

    public void setConnectRetryInterval(int seconds) {
        connectRetryInterval = seconds;
    }

    public void setConnectRetryCount(int count) {
        connectRetryCount = count;
    }
}
