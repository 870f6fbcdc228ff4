/* Stand-in for the X5 (TBS) web SDK, which no registry serves: the engine is not rebuilt; it hands on to android.webkit, as the SDK does when no X5 core is installed. */
package com.tencent.smtt.utils;

import android.content.Context;
import android.util.Log;

public class TbsLogClient {
    public TbsLogClient(Context context) {
    }

    public void writeLog(String log) {
        Log.i("TbsLog", log);
    }

    public void writeLogToDisk() {
    }
}
