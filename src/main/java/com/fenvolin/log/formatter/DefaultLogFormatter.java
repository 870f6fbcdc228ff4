/*
 * Formats a log as its level name, a dash and the message, adding the time for crashed logs. The
 * line ends with a newline, followed by the throwable's stack trace when there is one.
 */
package com.fenvolin.log.formatter;

import com.fenvolin.lib.log.LogBean;
import com.fenvolin.lib.log.ThrowableBean;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DefaultLogFormatter implements LogFormatter {

    @Override
    public String format(LogBean log) {
        StringBuffer sb = new StringBuffer();
        sb.append(log.level.getName());
        sb.append(" - ");
        sb.append(log.message);

        if (log.isCrashed()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sb.append(" crashed time：" + format.format(new Date(log.timeStamp)));
        }

        sb.append("\n");

        return appendStackTrace(sb.toString(), log.throwableInfo);
    }

    protected String appendStackTrace(String msg, ThrowableBean thb) {
        if (null == thb || null == thb.throwable) {
            return msg;
        }

        // The writer starts with the message, so printStackTrace adds the trace after it and both
        // end up in one string.
        StringWriter sw = new StringWriter();
        sw.append(msg);
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(sw);
            thb.throwable.printStackTrace(pw);
            pw.flush();
        } finally {
            pw.close();
        }

        return sw.toString();

    }
}
