/*
 * Prints formatted logs to Android logcat, splitting text longer than 3000 characters into pieces
 * and printing each piece at the log's level. The tag is the log's own tag, or the app name from
 * LogConfig when that tag is empty.
 */
package com.fenvolin.log.appender;

import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.lib.log.InternalLog;
import com.fenvolin.lib.log.LogBean;
import com.fenvolin.lib.log.LogLevel;
import com.fenvolin.lib.log.LogConfig;

import java.util.ArrayList;
import java.util.List;

public class ConsoleLogAppender extends LogAppender {

    private static final String defaultTag = LogConfig.getAppName();

    public ConsoleLogAppender(String tag) {
        super(tag);
    }

    @Override
    protected void write(LogBean log, String formattedMessage) {
        if (null == log) {
            InternalLog.error("log is null so can't output");
            return;
        }

        String tag = !TextUtils.isEmpty(log.tag) ? log.tag : defaultTag;
        String[] segments = splitMessage(formattedMessage);
        for (String segment : segments) {
            // A level other than the five checked here prints nothing.
            if (log.level.equals(LogLevel.VERBOSE)) {
                Log.v(tag, segment);
            } else if (log.level.equals(LogLevel.DEBUG)) {
                Log.d(tag, segment);
            } else if (log.level.equals(LogLevel.INFO)) {
                Log.i(tag, segment);
            } else if (log.level.equals(LogLevel.WARN)) {
                Log.w(tag, segment);
            } else if (log.level.equals(LogLevel.ERROR)) {
                Log.e(tag, segment);
            }
        }
    }

    /**
     * Example: a 7000-character message gives pieces of 3000, 3000 and 1000 characters. A message
     * of exactly 3000 characters takes the loop and yields one piece, and an empty message yields
     * one empty piece.
     */
    public static String[] splitMessage(String msg) {
        int segmentLength = 3000;
        int length = msg.length();

        if (length < segmentLength) {
            return new String[]{msg};
        } else {

            List<String> segments = new ArrayList<String>();
            int start = 0;

            while (start < msg.length()) {
                int end = start + segmentLength;

                // The last piece stops at the string's end, so substring never runs past it.
                if ((end) < (msg.length())) {
                    segments.add(msg.substring(start, end));
                } else {
                    segments.add(msg.substring(start, msg.length()));
                }

                start = end;
            }

            String[] result = new String[segments.size()];
            segments.toArray(result);

            return result;
        }
    }

}
