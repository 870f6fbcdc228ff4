/*
 * Declares a job whose execute may throw and that can be cancelled or finished.
 */
package com.igexin.lib.core.task.api;

public abstract interface Job {

	public abstract void execute() throws Exception;

	public abstract void cancel();

	public abstract void finish();
}
