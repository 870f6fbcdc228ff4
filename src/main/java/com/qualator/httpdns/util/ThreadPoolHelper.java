/*
 * Runs background tasks on a lazily created shared pool; ensureExecutor is synchronized so
 * concurrent first calls build only one executor.
 */
package com.qualator.httpdns.util;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolHelper {
    private static ThreadPoolExecutor executor;
    private static MainThreadExecutor mainExecutor;

    public static void execute(Runnable r) {
        ensureExecutor();
        executor.execute(r);
    }

    private static synchronized void ensureExecutor() {
        if (null == executor) {
            // With an unbounded queue, extra tasks wait instead of starting threads beyond the
            // three core ones; idle threads, core ones included, end after 60 seconds.
            executor = new ThreadPoolExecutor(3, 9, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory());
            executor.allowCoreThreadTimeOut(true);
        }

    }

    /**
     * 通过Handler执行任务
     */
    static class MainThreadExecutor implements Executor {
        private Handler handler;

        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    }
}
