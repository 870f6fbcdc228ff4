/*
 * Five log severities, each carrying a name spelled the same as its constant.
 */
package com.fenvolin.lib.log;

public enum LogLevel {
	VERBOSE("VERBOSE"), DEBUG("DEBUG"), INFO("INFO"), WARN("WARN"), ERROR("ERROR");

	private final String name;

	LogLevel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
