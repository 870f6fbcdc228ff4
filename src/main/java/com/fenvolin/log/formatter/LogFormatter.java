/*
 * Turns a LogBean into text for LogAppender; a null or empty result makes it fall back to the raw
 * message.
 */
package com.fenvolin.log.formatter;

import com.fenvolin.lib.log.LogBean;

public interface LogFormatter {
    public String format(LogBean log);
}
