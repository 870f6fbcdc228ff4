/*
 * Process-wide cache of Logger instances by name. The Class overload uses the class name, and the
 * no-argument overload uses LogConfig's app name. The name "crashlog" yields a CrashLogger.
 * flushAll flushes each cached logger, and LogWriter calls it before its thread shuts down.
 */
package com.fenvolin.lib.log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoggerFactory {


	private static Map<String, Logger>	loggers	= new ConcurrentHashMap<String, Logger>();

	public static Logger getLogger(Class<?> clazz) {
		return getLoggerByName(clazz.getName());
	}

	public static Logger getLogger(String name) {
		return getLoggerByName(name);
	}

	public static Logger getLogger() {
		return getDefaultLogger();
	}

	public static Logger getLoggerByName(String name) {
		if (loggers.containsKey(name)) {
			return loggers.get(name);
		}
		Logger logger = new Logger(name);
		// Only this exact name gets the crash variant, which is cached like any other logger.
		if ("crashlog".equals(name)) {
			logger = new CrashLogger("crashlog");
		}
		loggers.put(name, logger);
		return logger;
	}

	public static Logger getDefaultLogger() {
		return getLoggerByName(LogConfig.getAppName());
	}

	public static void flushAll() {
		// Works on a snapshot, so loggers created during the flush are not included.
		List<Logger> list = getAllLoggers();
		if (list == null || list.size() == 0) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			Logger logger = list.get(i);
			logger.flush();
		}

	}

	public static List<Logger> getAllLoggers() {
		List<Logger> list = new ArrayList<Logger>();
		for (Logger logger : loggers.values()) {
			list.add(logger);
		}
		return list;
	}

}
