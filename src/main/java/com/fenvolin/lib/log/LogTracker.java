/*
 * Second structured-event hook. Logger's errorFields, verboseFields and debugThrowableFields call
 * it after their own reporter and log output.
 */
package com.fenvolin.lib.log;

import java.util.Map;

public interface LogTracker {

	/**
	 * write log
	 */
	public void recordInfo(String tag, String message, Map<String, Object> map);

	/**
	 * write log
	 */
	public void recordDebug(String tag, String message, Map<String, Object> map);

	/**
	 * write log
	 */
	public void recordError(String tag, String message, Throwable e, Map<String, Object> map);
}
