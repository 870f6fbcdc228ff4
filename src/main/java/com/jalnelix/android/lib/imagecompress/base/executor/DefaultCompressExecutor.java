package com.jalnelix.android.lib.imagecompress.base.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executors of compressAsync: a small pool for the compress work and the main thread for
 * callbacks.
 */
public class DefaultCompressExecutor {

    private static final ExecutorService COMPRESS_EXECUTOR = Executors.newFixedThreadPool(2);

    private static final Executor MAIN_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    public static Executor getCompressExecutor() {
        return COMPRESS_EXECUTOR;
    }

    public static Executor getMainExectuor() {
        return MAIN_EXECUTOR;
    }
}
