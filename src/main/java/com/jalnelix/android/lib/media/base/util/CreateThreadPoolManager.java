/*
 * Runs the media kit's tasks on one shared cached pool, which starts threads as needed and reuses
 * idle ones. The returned Future lets a caller wait for a task or cancel it.
 */
package com.jalnelix.android.lib.media.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The media kit's background pool.
 */
public class CreateThreadPoolManager {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static Future<?> submit(Runnable task) {
        return POOL.submit(task);
    }
}
