package com.fenvolin.lib.monitor;

/**
 * Kinds of failures that the monitor reports.
 */
public class MonitorConstants {

	public enum ErrorType {
		ERROR_PROXY, ERROR_HTTP, ERROR_APP, ERROR_IMAGE
	}
}
