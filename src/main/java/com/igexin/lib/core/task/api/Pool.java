/*
 * Declares a pool that creates task items, removes them and reports a byte state.
 */
package com.igexin.lib.core.task.api;

public interface Pool<S, E, K, T extends com.igexin.lib.core.task.TaskItem> {

	public T create(S s, K k);

	public boolean remove(T t);

	public byte getState(T t);
}
