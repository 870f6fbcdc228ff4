/*
 * Writes log calls to Android's Log: each log overload formats its message with String.format and
 * hands it to printLog at the level held in the level field, which starts at DEBUG.
 */
package com.jalnelix.android.lib.adapter;

import android.util.Log;

import com.jalnelix.android.lib.adaptee.LogService;

public final class LogPrinter implements LogService {

    int level = Log.DEBUG;

    @Override
    public void log(String tag, String msg) {
        printLog(level, tag, msg, null);
    }

    @Override
    public void log(String tag, String format, Object arg1) {
        printLog(level, tag, String.format(format, arg1), null);
    }

    @Override
    public void log(String tag, String format, Object arg1, Object arg2) {
        printLog(level, tag, String.format(format, arg1, arg2), null);
    }

    @Override
    public void log(String tag, String format, Object arg1, Object arg2, Object arg3) {
        printLog(level, tag, String.format(format, arg1, arg2, arg3), null);
    }

    @Override
    public void log(String tag, String format, Object... args) {
        printLog(level, tag, String.format(format, args), null);
    }

    @Override
    public void log(String tag, Throwable t) {
        printLog(level, tag, "", t);
    }

    public void printLog(int level, String tag, String message, Throwable t) {
        // Only WARN is kept; any other level, such as ERROR, is logged as DEBUG.
        level = level != Log.WARN ? Log.DEBUG : Log.WARN;
        if (t != null) {
            message = message + '\n' + Log.getStackTraceString(t);
        }
        // Splits the text at each newline and each line into pieces of at most 4000 characters;
        // for example, a 9000-character line prints as 4000, 4000 and 1000, and an empty line
        // still prints once as an empty string.
        int i = 0;
        int length = message.length();
        while (i < length) {
            int newline = message.indexOf('\n', i);
            newline = newline != -1 ? newline : length;
            do {
                int end = Math.min(newline, i + 4000);
                Log.println(level, tag, message.substring(i, end));
                i = end;
            } while (i < newline);
            i++;
        }
    }
}
