/*
 * Creates non-daemon threads named from a prefix and a counter; each one runs its task wrapped so
 * that the thread first drops to Android background priority.
 */
package com.jalnelix.android.lib.client.core;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger threadCounter = new AtomicInteger(1);
    private final String namePrefix;

    NamedThreadFactory(String name) {
        namePrefix = name;
    }

    public Thread newThread(Runnable target) {
        target = new PriorityRunnable(target);
        // incrementAndGet on a counter that starts at 1 makes the first name prefix#2, then
        // prefix#3.
        Thread ret = new Thread(target, namePrefix + '#' + threadCounter.incrementAndGet());
        if (ret.isDaemon()) {
            ret.setDaemon(false);
        }
        return ret;
    }

    static class PriorityRunnable implements Runnable {
        Runnable src;

        PriorityRunnable(Runnable src) {
            this.src = src;
        }

        public void run() {
            try{
                // A failure to set the priority is printed, and the task still runs.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            }catch (Throwable e1){
                e1.printStackTrace();
            }
            src.run();
            src = null;
        }
    }
}
