/*
 * Holds one process-wide application Context, set through setContext, for code that has no
 * Context of its own.
 */
package com.fenvolin.net;

import android.content.Context;

/**
 * 统一获取Context
 */
public class AppContext {

	private static Context appContext;
	
	public static void setContext(Context context) {
		if (context == null) {
			return;
		}
		// Keeping the application context rather than the caller's stops this static field from
		// holding an Activity.
		AppContext.appContext = context.getApplicationContext();
	}
	
	public static Context getContext() {
		return appContext;
	}
	
	public static String getCachedUrl(Context context) {
		return "context_" + context.getClass().getSimpleName();
	}
	
}
