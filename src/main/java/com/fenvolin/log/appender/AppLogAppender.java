/*
 * Writes app logs into files in the LogConfig log directory, named applog_ plus month, day, hour,
 * minute and second. An existing file with the subclass's prefix is reused until it reaches 5 MiB.
 * FileLogAppender asks for the path before each write, so a new file starts as soon as no matching
 * file is under the limit.
 */
package com.fenvolin.log.appender;

import com.fenvolin.lib.log.LogConfig;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppLogAppender extends FileLogAppender {

    public AppLogAppender(String tag) {
        super(tag);
    }

    @Override
    protected String getLogFilePath() {

        File dir = new File(LogConfig.getLogDir());
        File[] logFiles = dir.listFiles();
        if (logFiles == null || logFiles.length == 0)
            return createLogFilePath();

        // listFiles returns files in no set order, so when several matching files are under
        // 5,242,880 bytes, any one of them may be chosen.
        for (int i = 0; i < logFiles.length; i++) {
            if (logFiles[i].getName().startsWith(getFilePrefix() + "_") &&
                    logFiles[i].length() < 5 * 1024 * 1024) {
                return logFiles[i].getAbsolutePath();
            }
        }
        return createLogFilePath();
    }

    protected String createLogFilePath() {
        DateFormat format = new SimpleDateFormat("MM_dd_HH_mm_ss");
        return LogConfig.getLogDir() + File.separator + "applog_" + format.format(new Date(System.currentTimeMillis()));
    }

    protected String getFilePrefix() {
        return "applog";
    }
}
