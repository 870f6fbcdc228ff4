/*
 * Static settings shared by the logging classes: the global on/off flag, the Android context, the
 * optional tracker and reporter hooks, and the formatter. getAppName derives a short name from the
 * context's package. That name becomes the InternalLog tag, the writer thread name, the default
 * logger name and part of the log directory path.
 */
package com.fenvolin.lib.log;

import android.content.Context;
import android.os.Environment;

import com.fenvolin.log.formatter.LogFormatter;

import java.io.File;

public class LogConfig {

	/**
	 * Defaults to true. Every Logger output method reads this flag before building an entry.
	 */
	private static boolean		enabled		= true;

	private static Context		context;

	private static LogTracker	tracker;
	
	private static LogReporter  reporter;

	private static LogFormatter	formatter;

	public static void setEnabled(boolean flag) {
		enabled = flag;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context c) {
		context = c;
	}

	public static void setTracker(LogTracker t) {
		tracker = t;
	}

	public static LogTracker getTracker() {
		return tracker;
	}
	
	public static LogReporter getReporter(){
		return reporter;
	}

	public static LogFormatter getFormatter() {
		return formatter;
	}

	public static String getAppName() {
		if (context == null) {
			return "fenvolin";
		}
		String packageName = context.getPackageName();
		// Keeps the text after the last dot, so "com.example.app" becomes "app". A name with no
		// dot gives lastIndexOf -1, so the whole name is kept.
		return packageName.substring(packageName.lastIndexOf(".") + 1, packageName.length());
	}

	public static String getLogDir() {
		// The path is the external storage root, then the app name, then "log".
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getAppName()
				+ File.separator + "log";
	}

}
