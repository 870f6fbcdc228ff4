/*
 * Runs background work on one shared cached thread pool, which creates threads on demand and
 * reuses idle ones. Threads are named "BundleTaskExecutor #n", with n counting up from 1.
 * LoggedTask wraps a Runnable and logs its name at verbose level before and after it runs.
 */
package com.qualator.framework.runtime;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
    private static final Logger logger = Logger.getDefault();

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            // The AtomicInteger keeps thread numbers unique when the pool creates threads
            // concurrently.
            return new Thread(runnable, "BundleTaskExecutor #" + counter.getAndIncrement());
        }
    };

    public static final Executor executor = Executors.newCachedThreadPool(threadFactory);

    public static void execute(Runnable task) {
        executor.execute(task);
    }

    public static class LoggedTask implements Runnable {

        private Runnable task;

        private String taskName;

        public LoggedTask(Runnable task, String taskName) {
            this.taskName = taskName;
            this.task = task;
        }

        @Override
        public void run() {
            logger.verbose("before run task, taskName:" + taskName);
            // If the task throws, the after-run line is skipped and the exception propagates to
            // the pool thread.
            task.run();
            logger.verbose("after run task, taskName:" + taskName);
        }
    }
}
