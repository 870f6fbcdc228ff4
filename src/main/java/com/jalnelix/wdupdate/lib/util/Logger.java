/*
 * Thin wrapper over android.util.Log that writes only while UpdateContext reports debug mode. The
 * short helpers use the fixed tag 'WdUpdate'.
 */
package com.jalnelix.wdupdate.lib.util;

import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.wdupdate.lib.UpdateContext;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志打印工具类
 */
public class Logger {

    public static void logInfo(String tag, String msg) {
        if (UpdateContext.getInstance().isDebug()) {
            // Empty tags or messages are dropped silently, as are all calls outside debug mode.
            if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
                Log.i(tag, msg);
            }
        }
    }

    public static void info(String msg) {
        logInfo("WdUpdate", msg);
    }

    public static void logError(String tag, String msg) {
        if (UpdateContext.getInstance().isDebug()) {
            if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
                Log.e(tag, msg);
            }
        }
    }

    public static void error(String msg) {
        logError("WdUpdate", msg);
    }

    public static void logException(Exception e) {
        // An exception without a message logs nothing. Only the message is logged, never the stack
        // trace.
        if (e == null || TextUtils.isEmpty(e.getMessage())) {
            return;
        }
        error(e.getMessage());
    }

    public static void logWithTime(String prefix) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String time = sdf.format(new Date());
        // Example output: 'message merge current time is 14:05:09'.
        info(String.format("message %s current time is %s", prefix, time));
    }
}
