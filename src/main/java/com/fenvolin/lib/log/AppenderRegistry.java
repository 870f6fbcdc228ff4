/*
 * Process-wide registry of log appenders keyed by name. Logger reads the full list to send each
 * entry everywhere, and LogWriter looks up a single appender by the name carried with a queued
 * entry.
 */
package com.fenvolin.lib.log;

import com.fenvolin.log.appender.ConsoleLogAppender;
import com.fenvolin.log.appender.LogAppender;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppenderRegistry {

	/**
	 * The key is appender.getName(), so registering a second appender under an existing name
	 * replaces the first.
	 */
	private static Map<String, LogAppender>	appenders	= new ConcurrentHashMap<String, LogAppender>();

	public static List<LogAppender> getAppenders() {
		List<LogAppender> list = new ArrayList<LogAppender>();
		for (LogAppender appender : appenders.values()) {
			list.add(appender);
		}
		// When nothing is registered, a new console appender is created on each call and is not
		// stored, so getAppender cannot find it.
		if (list.size() == 0) {
			list.add(new ConsoleLogAppender("append_console"));
		}
		return list;
	}

	public static void register(LogAppender appender) {
		appenders.put(appender.getName(), appender);
	}

	public static LogAppender getAppender(String tag) {
		return appenders.get(tag);
	}
}
