/*
 * Declares a runnable task with a settable time, a priority, validity and a flag.
 */
package com.igexin.lib.core.task.api;

public interface Node extends Task {

	public long getTime();

	public void setTime(long time);

	public int getPriority();

	public boolean isValid();

	public void setFlag(boolean flag);
}
