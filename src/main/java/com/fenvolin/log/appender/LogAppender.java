/*
 * Base class for log outputs: append filters a LogBean, formats it and passes the text to the
 * subclass's write, all under the appender's lock.
 */
package com.fenvolin.log.appender;

import android.text.TextUtils;

import com.fenvolin.lib.log.LogBean;
import com.fenvolin.lib.log.LogConfig;
import com.fenvolin.log.filter.LogFilter;
import com.fenvolin.log.formatter.DefaultLogFormatter;
import com.fenvolin.log.formatter.LogFormatter;

public abstract class LogAppender{
    private LogFormatter formatter;

    private String tag;

    private LogFilter filter;

    public LogAppender(String tag) {
        this.tag = tag;

        // The formatter is fixed at construction: LogConfig's formatter if one is set,
        // DefaultLogFormatter otherwise.
        formatter = LogConfig.getFormatter();
        if (null == formatter) {
            formatter = new DefaultLogFormatter();
        }
    }

    public synchronized void append(LogBean log) {
        // A log for which the filter returns true is dropped; with no filter set, every log
        // passes.
        if (null != filter && filter.accept(log)) {
            return;
        }

        String message = null;
        if (null != formatter) {
            message = formatter.format(log);
        }

        message = TextUtils.isEmpty(message) ? log.message : message;

        write(log, message);
    }

    public void setFilter(LogFilter filter) {
        this.filter = filter;
    }

    public String getName() {
        return tag;
    }

    protected abstract void write(LogBean log, String formattedMessage);

    public boolean isFileBased() {
        return false;
    }

    public void flush() {
    }
}
