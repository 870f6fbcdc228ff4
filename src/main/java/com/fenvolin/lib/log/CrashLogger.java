/*
 * Logger variant that bypasses the registry and sends entries to a CrashLogAppender named
 * "crashlog". LoggerFactory hands it out for the logger name "crashlog".
 */
package com.fenvolin.lib.log;

import com.fenvolin.log.appender.CrashLogAppender;
import com.fenvolin.log.appender.LogAppender;

import java.util.ArrayList;
import java.util.List;

class CrashLogger extends Logger {

	public CrashLogger(String tag) {
		super(tag);
	}

	@Override
	protected List<LogAppender> getAppenders() {
		List<LogAppender> list = new ArrayList<LogAppender>();
		// A new appender is built on every call, which covers both dispatch and flush.
		LogAppender appender = new CrashLogAppender("crashlog");
		list.add(appender);
		return list;
	}

}
