/*
 * Builds non-daemon threads named "UT-THREAD-<prefix>-<n>", with n counting from 1 for each
 * factory; each thread resets its own priority to the default before running its task.
 */
package com.jalnelix.android.lib.ut.core;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger threadCounter = new AtomicInteger(1);

    private String namePrefix;

    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        final Runnable innerR = r;
        r = new Runnable() {
            @Override
            public void run() {
                try {
                    // This runs on the new thread itself, because setThreadPriority changes the
                    // calling thread; a failure is printed and the task still runs.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                innerR.run();
            }
        };

        String name = "UT-THREAD-" + namePrefix + "-" + threadCounter.getAndIncrement();
        Thread thread = new Thread(r, name);
        // A new Thread inherits daemon status from the thread that creates it, so this forces
        // non-daemon even when the creator is a daemon.
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }

        return thread;
    }
}
