/*
 * Writes debug and error lines to Android's Log under a tag built from the caller's simple class
 * name, method and line number, prefixed by the static tag unless that tag is empty.
 */
package com.fenvolin.lib.design.log;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    public static String  tag      = "wdpos";

    private static String buildTag() {
        // index 2 is the caller of debug()/error()
        StackTraceElement[] traceElements = new Throwable().getStackTrace();
        StackTraceElement caller = traceElements[2];
        String               clsn                = caller.getClassName();
        String               baseInfo            = String.format("%s.%s(L:%d)", clsn.substring(clsn.lastIndexOf(".") + 1), caller.getMethodName(), caller.getLineNumber());
        if (!TextUtils.isEmpty(tag)) {
            baseInfo = tag + ":" + baseInfo;
        }
        return baseInfo;
    }

    public static void debug(String s) {
        Log.d(buildTag(), s);
    }

    public static void error(String s) {
        Log.e(buildTag(), s);
    }
}
