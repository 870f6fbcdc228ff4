/*
 * Tagged logger. The level methods build a LogBean that records the calling class from the stack,
 * then dispatch it to each appender: file-based ones go through LogWriter's background thread, and
 * the rest are called directly. The field-based methods turn a varargs list into an ordered map,
 * append it to the message as "-[key:value,...]", log that text through a level method, and pass
 * the raw message and map to LogConfig's reporter and tracker when they are set. Each level method
 * is gated on LogConfig.isEnabled. Exceptions thrown while building an entry go to InternalLog and
 * do not reach the caller.
 */
package com.fenvolin.lib.log;

import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.log.appender.LogAppender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Logger {

	private String	tag;

	/**
	 * Goes through the factory cache, so the same tag gives the same instance. The public
	 * constructor skips that cache.
	 */
	public static Logger getLogger(String tag) {
		return LoggerFactory.getLoggerByName(tag);
	}

	public Logger(String tag) {
		this.tag = tag;
	}

	public void info(Object message) {
		if (this.isEnabled()) {
			log(LogLevel.INFO, message);
		}
	}

	public void debug(Object message) {
		if (this.isEnabled()) {
			log(LogLevel.DEBUG, message);
		}
	}

	public void debugThrowable(Object message, Throwable throwable) {
		if (this.isEnabled()) {
			write(LogLevel.DEBUG, message, throwable);
		}
	}

	public void warn(Object message) {
		if (this.isEnabled()) {
			log(LogLevel.WARN, message);
		}
	}

	public void warnThrowable(Object message, Throwable throwable) {
		if (this.isEnabled()) {
			write(LogLevel.WARN, message, throwable);
		}
	}

	public void error(Object message) {
		if (this.isEnabled()) {
			log(LogLevel.ERROR, message);
		}
	}

	public void errorThrowable(Object message, Throwable throwable) {
		if (this.isEnabled()) {
			write(LogLevel.ERROR, message, throwable);
		}
	}

	public void verbose(Object message) {
		if (this.isEnabled()) {
			log(LogLevel.VERBOSE, message);
		}
	}

	public void log(LogLevel level, Object message) {
		if (this.isEnabled()) {
			write(level, message, null);
		}
	}

	public void d(Object message) {
		log(LogLevel.DEBUG, message);
	}

	public void logMessage(Object message) {
		log(LogLevel.INFO, message);
	}

	public void logWarning(Object message) {
		log(LogLevel.WARN, message);
	}

	public void logError(Object message) {
		log(LogLevel.ERROR, message);
	}

	public void debug(Object message, Throwable throwable) {
		debugThrowable(message, throwable);
	}

	public void warn(Object message, Throwable throwable) {
		warnThrowable(message, throwable);
	}

	public void error(Object message, Throwable throwable) {
		errorThrowable(message, throwable);
	}

	public void logError(Object message, Throwable throwable) {
		errorThrowable(message, throwable);
	}

	public void logException(Object message, Throwable throwable) {
		errorThrowable(message, throwable);
	}

	/**
	 * Flushes the same appender list that dispatch would use. For CrashLogger this is a new
	 * appender each time.
	 */
	public void flush() {
		List<LogAppender> list = this.getAppenders();
		if (list == null || list.size() == 0)
			return;
		for (int i = 0; i < list.size(); i++) {
			list.get(i).flush();
		}
	}
	
	private boolean isEnabled() {
		return LogConfig.isEnabled();
	}

	private void write(LogLevel level, Object message, Throwable throwable) {

		try {
			StackTraceElement elem = null;
			if (throwable == null) {
				// Frame [3] assumes the call chain write, log, a level method, then the caller.
				// info() or d() therefore record their caller. Calling log(level, msg) directly
				// records the caller's caller. The field-based methods record their own frame
				// inside Logger.
				elem = new Throwable().getStackTrace()[3];
			}
			else {
				// With a throwable, frame [1] of that throwable's own trace is used. A trace with
				// zero or one frames leaves elem null, and the entry is dropped without output.
				if (throwable.getStackTrace() != null && throwable.getStackTrace().length > 1) {
					elem = throwable.getStackTrace()[1];
				}
			}

			if (elem == null)
				return;
			ThrowableBean info = new ThrowableBean(elem, throwable);
			// A null message is logged as the text "null".
			String msg = (message == null ? "null" : message.toString());
			dispatch(buildBean(level, msg, info));
		}
		catch (Exception e) {
			InternalLog.errorWithThrowable("output log error", e);
		}

	}

	private void dispatch(LogBean bean) {
	
		List<LogAppender> list = this.getAppenders();
		if (list == null || list.size() == 0) {
			InternalLog.error("can't find any appender please check");
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			LogAppender appender = list.get(i);
			// File-based appenders are written asynchronously in queue order. Others run on the
			// calling thread.
			if (appender.isFileBased()) {
				LogWriter.getInstance().enqueue(appender.getName(), bean);
			}
			else {
				appender.append(bean);
			}
		}
	}

	protected List<LogAppender> getAppenders() {
		return AppenderRegistry.getAppenders();
	}

	private LogBean buildBean(LogLevel level, String msg, ThrowableBean info) {
		LogBean bean = new LogBean();
		bean.className = info.callerClass;
		bean.level = level;
		bean.tag = tag;
		bean.message = msg;
		bean.threadName = Thread.currentThread().getName();
		bean.throwableInfo = info;
		bean.timeStamp = System.currentTimeMillis();
		return bean;
	}

	public void infoFields(String name, String msg, Object... params) {
		// The map and the formatted text come from the same params. The reporter receives the
		// unformatted msg.
		Map<String, Object> map = toFieldMap(params);
		String formatMsg = formatMessage(msg, map);
		info("[" + name + "]-" + formatMsg);
		LogReporter reporter =this.getReporter();
		if (reporter != null)
			reporter.recordInfo(name, msg, map);
	}

	public void debugFields(String name, String msg, Object... params) {
		Map<String, Object> map = toFieldMap(params);
		String formatMsg = formatMessage(msg, map);
		debug("[" + name + "]-" + formatMsg);
		LogReporter reporter =this.getReporter();
		if (reporter != null)
			reporter.recordDebug(name, msg, map);
	}

	public void log(String name, String msg, Object... params) {
		infoFields(name, msg, params);
	}

	public void logEvent(String name, String msg, Object... params) {
		infoFields(name, msg, params);
	}

	public void e(String name, String msg, Object... params) {
		warnFields(name, msg, params);
	}

	public void report(String name, String msg, Object... params) {
		errorFields(name, msg, params);
	}

	public void warnFields(String name, String msg, Object... params) {
		infoThrowableFields(name, msg, null, params);
	}

	public void infoThrowableFields(String name, String msg, Throwable t, Object... params) {
		Map<String, Object> map = toFieldMap(params);
		// Without params the map is null. It is created only when there is a throwable to add.
		if (map == null && t != null) {
			map = new HashMap<String, Object>();
		}
		if (t != null) {
			// getLocalizedMessage may return null, which is then stored as the value.
			map.put("throwable", t.getLocalizedMessage());
		}
		String formatMsg = formatMessage(msg, map);
		// This path, and with it warnFields and e, logs at ERROR level and reports through
		// recordError.
		this.error("[" + name + "]-" + formatMsg);
		LogReporter reporter =this.getReporter();
		if (reporter != null)
			reporter.recordError(name, msg, t, map);
	}

	public void errorFields(String name, String msg, Object... params) {
		// Logs at INFO and calls the reporter's recordInfo, then gives the tracker recordInfo with
		// a freshly built map.
		this.infoFields(name, msg, params);
		LogTracker tracker = this.getTracker();
		if (tracker != null) {
			tracker.recordInfo(name, msg, toFieldMap(params));
		}
	}

	public void verboseFields(String name, String msg, Object... params) {
		this.debugFields(name, msg, params);
		LogTracker tracker = this.getTracker();
		if (tracker != null) {
			tracker.recordDebug(name, msg, toFieldMap(params));
		}
	}

	public void debugFieldsNoThrowable(String name, String msg, Object... params) {
		debugThrowableFields(name, msg, null, params);
	}

	public void debugThrowableFields(String name, String msg, Throwable t, Object... params) {
		// Logs at ERROR and reports through infoThrowableFields, then rebuilds the map, including
		// the throwable text, for the tracker.
		this.infoThrowableFields(name, msg, t, params);
		LogTracker tracker = this.getTracker();
		if (tracker != null) {
			Map<String, Object> map = toFieldMap(params);
			if (map == null && t != null) {
				map = new HashMap<String, Object>();
			}
			if (t != null) {
				map.put("throwable", t.getLocalizedMessage());
			}
			tracker.recordError(name, msg, t, map);
		}
	}
	
	private LogTracker getTracker(){
		return LogConfig.getTracker();
	}
	
	private LogReporter getReporter(){
		return LogConfig.getReporter();
	}
		
	/**
	 * Parameters are read as key/value pairs. For example, ("id", 7, "name", null) gives {id=7}
	 * because pairs with a null key or value are dropped. ("a", 1, "b") logs a length error and
	 * keeps {a=1}. A non-String key is logged as an error but still used through its string form.
	 * No params gives null.
	 */
	private static Map<String, Object> toFieldMap(Object... params) {
		if (params == null || params.length == 0) {
			return null;
		}
		Map<String, Object> fieldMap = new LinkedHashMap<String, Object>();
		if (params.length == 1 && params[0] instanceof Map) {
			Map map = (Map) params[0];
			// A single Map or a single JSONObject is taken as the whole field set instead of as a
			// key.
			fieldMap.putAll(sortedCopy(map));
			return fieldMap;
		}else if(params.length == 1 && params[0] instanceof JSONObject){
			JSONObject json = (JSONObject) params[0];
			fieldMap.putAll(jsonToMap(json));
			return fieldMap;
		}

		// Each pass consumes two elements; the i++ inside the body moves from the key to its
		// value.
		for (int i = 0; i < params.length; i++) {
			if (!(params[i] instanceof String)) {
				Log.e("log", "Key must be String type");
			}
			Object key = params[i];
			i++;
			if (i >= params.length) {
				Log.e("log", "params length is invalid, length:"+params.length);
				break;
			}
			Object value = params[i];
			if (key != null && value != null) {
				fieldMap.put(key + "", value);
			}
		}
		return fieldMap;
	}

	/**
	 * Example: "login" with {id=7, ok=true} becomes "login-[id:7,ok:true]". The substring removes
	 * the trailing comma. Map keys must be Strings because of the cast. An empty or null map
	 * returns the message unchanged.
	 */
	private String formatMessage(String message, Map<String, Object> map) {
		if (map == null || map.size() == 0)
			return message;
		StringBuffer buffer = new StringBuffer();
		buffer.append(message);
		buffer.append("-[");
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			buffer.append(key + ":" + map.get(key) + ",");
		}
		String temp = buffer.substring(0, buffer.length() - 1);
		message = temp + "]";
		return message;

	}

	/**
	 * Keys are sorted alphabetically, and empty keys or values read back as null are skipped. A
	 * null or empty object gives an empty map.
	 */
	private static LinkedHashMap jsonToMap(JSONObject json) {
		if (json == null || json.length() == 0) {
			return new LinkedHashMap();
		}
		LinkedHashMap map = new LinkedHashMap<String, Object>();
		Iterator keys = json.keys();
		List list = new ArrayList();
		while (keys.hasNext()) {
			list.add(keys.next());
		}
		Collections.sort(list);
		for (Object aList : list) {
			String key = (String) aList;
			Object value = json.opt(key);
			if (!TextUtils.isEmpty(key) && value != null) {
				map.put(key, value);
			}

		}
		return map;
	}

	/**
	 * A LinkedHashMap keeps its own insertion order and is returned as the same instance. Any
	 * other map is copied in sorted key order, so its keys must be mutually comparable for
	 * Collections.sort.
	 */
	private static LinkedHashMap sortedCopy(Map map) {
		if (map instanceof LinkedHashMap) {
			return (LinkedHashMap) map;
		}
		if (map == null) {
			return new LinkedHashMap();
		}
		LinkedHashMap sorted = new LinkedHashMap();
		List keys = new ArrayList(map.keySet());
		Collections.sort(keys);
		for (Object key : keys) {
			sorted.put(key, map.get(key));
		}
		return sorted;
	}
}
