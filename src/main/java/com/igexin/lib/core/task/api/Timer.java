/*
 * Declares a timer that accepts nodes and has a settable timeout and finished, cancelled or
 * running states.
 */
package com.igexin.lib.core.task.api;

public interface Timer {

	public boolean add(com.igexin.lib.core.task.api.Node node);

	public void setTimeout(long timeout);

	public boolean isFinished();

	public boolean isCancelled();

	public boolean isRunning();

	public long getTimeout();
}
