/*
 * Declares a queue of task items that are offered and polled with a time value, and that can be
 * reset, cleared, stopped and checked for emptiness.
 */
package com.igexin.lib.core.task.api;

public interface Queue {

	public abstract void reset();

	public abstract boolean offer(long time, com.igexin.lib.core.task.TaskItem job);

	public abstract long poll(long time, com.igexin.lib.core.task.TaskItem job);

	public abstract void clear();

	public abstract void stop();

	public abstract boolean isEmpty();
}
