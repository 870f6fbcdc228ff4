/*
 * Runs queued tasks one after another, in submission order, on a single background thread shared
 * by all callers.
 */
package com.fenvolin.lib.push;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 工具类，用于执行异步任务（单线程）
 */

class TaskExecutor {

    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

}
