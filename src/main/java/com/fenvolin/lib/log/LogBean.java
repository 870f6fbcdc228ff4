/*
 * Serializable record of one log entry. Logger.buildBean fills it and appenders consume it.
 */
package com.fenvolin.lib.log;

import java.io.Serializable;

public class LogBean implements Serializable {
	private static final long	serialVersionUID	= 1L;
	public String				className;
	public String				threadName;
	public String				message;
	public String				tag;
	public LogLevel				level;
	public long					timeStamp;
	public ThrowableBean		throwableInfo;

	/**
	 * Returns true only when a throwable is attached and its stack has more than three frames.
	 * Entries from the plain level methods carry a null throwable, so they return false.
	 */
	public boolean isCrashed() {
		if (throwableInfo != null && throwableInfo.throwable != null
				&& throwableInfo.throwable.getStackTrace().length > 3)

		{
			return true;
		}
		return false;
	}

}
