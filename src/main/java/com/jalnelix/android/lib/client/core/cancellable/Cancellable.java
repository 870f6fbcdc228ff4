package com.jalnelix.android.lib.client.core.cancellable;

/**
 * A task that can be cancelled; returns whether the cancel succeeded.
 */
public interface Cancellable {

    /**
     * Cancel the task.
     *
     */
    boolean cancel();

}
