/*
 * Holds one process-wide application Context, set through setAppContext, for code that has no
 * Context of its own.
 */
package com.fenvolin.net;

import android.content.Context;

/**
 * 统一获取Context
 */
public class AppContext {

	private static Context appContext;
	
	public static void setAppContext(Context context) {
		if (context == null) {
			return;
		}
		// Keeping the application context rather than the caller's stops this static field from
		// holding an Activity.
		AppContext.appContext = context.getApplicationContext();
	}
	
	public static Context getAppContext() {
		return appContext;
	}
	
	public static String getContextKey(Context context) {
		return "context_" + context.getClass().getSimpleName();
	}
	
}
