/*
 * Provides one lazily created shared thread pool for background update work, plus a way to post
 * work to the main thread.
 */
package com.jalnelix.wdupdate.lib.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 获取新线程和切换到主线程
 */
public class ThreadUtils {

    /**
     * Incremented for each thread the factory creates, giving the names update-pool-0,
     * update-pool-1 and so on.
     */
    private static int threadCount = 0;

    private static ThreadPoolExecutor executor;

    public static ThreadPoolExecutor getExecutor() {
        if (executor == null) {

            // 给线程按序号命名
            ThreadFactory threadFactory = new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, String.format("update-pool-%1d", threadCount++));
                }
            };

            // Two core threads run first. Further tasks wait in a queue of 100, and only when it
            // is full do up to three extra threads start; these end as soon as they are idle
            // because keep-alive is 0. Past 5 threads and 100 queued tasks, DiscardPolicy drops
            // new tasks without raising any error.
            executor = new ThreadPoolExecutor(
                    2,                         // core thread pool size
                    5,                         // maximum thread pool size
                    0,                         // keep-alive time
                    TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>(100),      // capacity
                    threadFactory,
                    new ThreadPoolExecutor.DiscardPolicy());
        }

        return executor;
    }

    public static void runOnMainThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Posting means the runnable runs later, even when the caller is already on the main
        // thread.
        handler.post(runnable);
    }
}
