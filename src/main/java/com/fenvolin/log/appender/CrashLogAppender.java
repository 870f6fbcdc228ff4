/*
 * Uses the same file rotation as AppLogAppender but with crashlog_ names, so only crash files are
 * reused. Every message is written to disk at once instead of waiting for the 5 KiB buffer.
 */
package com.fenvolin.log.appender;

import com.fenvolin.lib.log.LogConfig;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashLogAppender extends AppLogAppender{

    public CrashLogAppender(String tag) {
        super(tag);
    }

    @Override
    protected String createLogFilePath() {
        DateFormat format = new SimpleDateFormat("MM_dd_HH_mm_ss");
        return LogConfig.getLogDir() + File.separator + "crashlog_" + format.format(new Date(System.currentTimeMillis()));
    }

    @Override
    public boolean isFileBased() {
        return false;
    }

    @Override
    protected boolean shouldFlushImmediately() {
        return true;
    }

    @Override
    protected String getFilePrefix() {
        return "crashlog";
    }
}
