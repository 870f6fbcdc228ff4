/*
 * One to three format arguments resolve to the fixed-arity overloads. These avoid the array that a
 * varargs call allocates; more arguments use the varargs form.
 */
package com.jalnelix.android.lib.adaptee;

/**
 * Prints the library's debug log.
 */
public interface LogService {
    void log(String tag, String msg);

    void log(String tag, String format, Object arg1);

    void log(String tag, String format, Object arg1, Object arg2);

    void log(String tag, String format, Object arg1, Object arg2, Object arg3);

    void log(String tag, String format, Object... args);

    void log(String tag, Throwable t);
}
