/*
 * Turns a throwable into one failed trace event committed through WDUT: the message, the localized
 * message and a text dump of every stack frame become its three arguments.
 */
package com.jalnelix.android.lib.adapter;

import com.jalnelix.android.lib.adaptee.ErrorHandler;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

/**
 * ErrorReport
 */
public class ErrorReporter implements ErrorHandler {

    public ErrorReporter() {
    }

    @Override
    public void report(Throwable throwable) {
        try {
            String arg1 = "";
            String arg2 = "";
            // Null messages become empty strings, so the builder never receives null. A null
            // throwable throws here and is absorbed by the catch below.
            if (throwable.getMessage() != null) {
                arg1 = throwable.getMessage();
            }
            if (throwable.getLocalizedMessage() != null) {
                arg2 = throwable.getLocalizedMessage();
            }
            //记录日志到后台
            StackTraceElement[] traces = throwable.getStackTrace();
            StringBuffer buffer = new StringBuffer();
            if (traces != null) {
                // Each frame adds four lines (class, file, method, line number) between a start
                // and an end marker; an empty trace leaves just the two markers.
                buffer.append("=========报错信息开始=========\n");
                for (StackTraceElement stackTraceElement : traces) {
                    buffer.append("ClassName : " + stackTraceElement.getClassName());
                    buffer.append("\n");
                    buffer.append("FileName : " + stackTraceElement.getFileName());
                    buffer.append("\n");
                    buffer.append("MethodName : " + stackTraceElement.getMethodName());
                    buffer.append("\n");
                    buffer.append("LineNumber : " + stackTraceElement.getLineNumber());
                    buffer.append("\n");
                }
                buffer.append("=========报错信息结束=========");
            }
            String arg3 = buffer.toString();

            TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder();
            // Event id 3221 and page "AndroidThor" are fixed, and setFailed(true) marks every
            // report as a failure.
            traceBuilder.setEventId(3221)
                    .setPage("AndroidThor")
                    .setArg1(arg1)
                    .setArg2(arg2)
                    .setArg3(arg3)
                    .setFailed(true);
            WDUT.commitEvent(traceBuilder);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
