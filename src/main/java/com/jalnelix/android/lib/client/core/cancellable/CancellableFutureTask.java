/*
 * FutureTask that also implements Cancellable, so it can be registered with CancellableManager.
 */
package com.jalnelix.android.lib.client.core.cancellable;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class CancellableFutureTask<V> extends FutureTask<V> implements Cancellable{

    public CancellableFutureTask(Callable<V> callable) {
        super(callable);
    }

    public CancellableFutureTask(Runnable runnable, V result) {
        super(runnable, result);
    }

    @Override
    public boolean cancel() {
        // Cancels and interrupts the running thread; any exception is printed and reported as
        // false.
        try{
            return this.cancel(true);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
