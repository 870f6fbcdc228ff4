/*
 * Declares a unit of work that is run with no arguments or result.
 */
package com.igexin.lib.core.task.api;

public interface Task {

	void run();
}
