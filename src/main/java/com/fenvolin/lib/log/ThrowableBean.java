/*
 * Serializable snapshot of one stack frame (class, method, line and file) plus the optional
 * throwable. Logger builds one for each entry, and LogBean.isCrashed reads its throwable.
 */
package com.fenvolin.lib.log;

import java.io.Serializable;

public class ThrowableBean implements Serializable {

	private static final long	serialVersionUID	= 1L;
	public String				callerClass;
	public String				callerMethod;
	public int					sourceLine;
	public String				sourceFile;
	public Throwable			throwable;

	public ThrowableBean() {
	}

	/**
	 * elem must be non-null; Logger.write returns before reaching this constructor when it has
	 * none. getLineNumber is negative when the line is unknown.
	 */
	public ThrowableBean(StackTraceElement elem, Throwable throwable) {
		this.callerClass = elem.getClassName();
		this.callerMethod = elem.getMethodName();
		this.sourceLine = elem.getLineNumber();
		this.sourceFile = elem.getFileName();
		this.throwable = throwable;
	}

}
