/*
 * Wraps android.util.Log under a per-instance tag and gates each level on the static isDebug flag,
 * which is read lazily from the host application. getDefault returns one shared logger tagged
 * "plugin", while forTag creates a new logger on each call. error is the exception to the gating
 * and always reaches Log.e.
 */
package com.qualator.framework.runtime;

import android.util.Log;

import com.qualator.framework.bundle.HostApplication;
import com.qualator.framework.install.HostContext;

/**
 * Class used to wrap android.util.Log, it controls debug log state.
 * Logging is only enabled in debug mode, except error(String) which always logs.
 */
public class Logger {

    private static final Logger defaultLogger = new Logger("plugin");

    /**
     * Stays false until isDebug finds HostContext.application set; until then all gated output is
     * dropped.
     */
    private static boolean debugEnabled = false;

    private static volatile boolean debugChecked = false;

    public static Logger getDefault() {
        return defaultLogger;
    }

    public static Logger forTag(String tag) {
        return new Logger(tag);
    }

    private String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public void verbose(String msg) {
        if (isDebug()) {
            Log.v(tag, msg);
        }
    }

    public void info(String msg) {
        if (isDebug()) {
            Log.i(tag, msg);
        }
    }

    public void warn(String msg) {
        if (isDebug()) {
            Log.w(tag, msg);
        }
    }

    public void warnWithThrowable(String msg, Throwable error) {
        if (isDebug()) {
            Log.w(tag, msg, error);
        }
    }

    public void debug(String msg) {
        if (isDebug()) {
            Log.d(tag, msg);
        }
    }

    public void error(String msg) {
        if (isDebug()) {
            Log.e(tag, msg);
        }

        // This call is unconditional, so errors are logged even when debug is off; in debug mode
        // the guarded call above also writes the message.
        Log.e(tag, msg);
    }

    public void errorWithThrowable(String msg, Throwable error) {
        if (isDebug()) {
            Log.e(tag, msg, error);
        }
    }

    /**
     * Reads the debug flag from the host application once it is available.
     */
    public static boolean isDebug() {
        // Double-checked read: the volatile debugChecked lets the fast path skip locking. The flag
        // is fixed only once the host application exists, so early calls return false without
        // caching that result.
        if (!debugChecked) {
            if (HostContext.application != null) {
                synchronized (Logger.class) {
                    if (!debugChecked) {
                        // The cast to HostApplication throws ClassCastException if the host
                        // application is of another type.
                        debugEnabled = (((HostApplication)HostContext.application)).isDebug();
                        debugChecked = true;
                    }
                }
            }
        }
        return debugEnabled;
    }
}
