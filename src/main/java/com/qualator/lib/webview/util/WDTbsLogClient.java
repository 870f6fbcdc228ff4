/*
 * Log client for the X5 SDK that writes its output only when DeviceUtils reports logging enabled;
 * the flag is read once in the constructor and later changes are not picked up.
 */
package com.qualator.lib.webview.util;

import android.content.Context;
import android.util.Log;

import com.tencent.smtt.utils.TbsLogClient;

/**
 * 未启用时，不输出任何日志
 */
public class WDTbsLogClient extends TbsLogClient {

    private boolean enabled;

    public WDTbsLogClient(Context context) {
        super(context);
        enabled = DeviceUtils.isEnabled(context);
    }

    /**
     * Enabled entries are also echoed to logcat at error level under the WDTbsLogClient tag.
     */
    @Override public void writeLog(String log) {
        if (enabled) {
            super.writeLog(log);
            Log.e("WDTbsLogClient", log);
        }
    }

    @Override public void writeLogToDisk() {
        if (enabled) {
            super.writeLogToDisk();
        }
    }

}
