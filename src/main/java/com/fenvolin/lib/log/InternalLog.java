/*
 * Writes the logging library's own diagnostics to logcat, under a tag taken from the app name.
 */
package com.fenvolin.lib.log;

import android.util.Log;

/**
 * 内部使用
 */
public class InternalLog {

	/**
	 * This is evaluated once at class load. If LogConfig has no context yet, the tag stays at the
	 * fallback name for the life of the process.
	 */
	private static final String	TAG	= LogConfig.getAppName();

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	public static void errorWithThrowable(String msg, Throwable t) {
		Log.e(TAG, msg, t);
	}

}
