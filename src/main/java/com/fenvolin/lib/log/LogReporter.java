/*
 * Hook that receives structured events from Logger's field-based methods: the event name, the
 * unformatted message and the field map, which is null when no parameters were given.
 */
package com.fenvolin.lib.log;

import java.util.Map;

public interface LogReporter {

	public void recordInfo(String tag, String message, Map<String, Object> map);

	public void recordDebug(String tag, String message, Map<String, Object> map);

	public void recordError(String tag, String message, Throwable e, Map<String, Object> map);
}
