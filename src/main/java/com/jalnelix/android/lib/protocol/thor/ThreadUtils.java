package com.jalnelix.android.lib.protocol.thor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The UI-thread handler and the chunk-upload pool of the gateway, upload and download libraries.
 */
public final class ThreadUtils {
    private static final Handler UI = new Handler(Looper.getMainLooper());
    private static final ExecutorService CHUNK_POOL = Executors.newCachedThreadPool();

    private ThreadUtils() {
    }

    public static void postOnUiThread(Runnable runnable) {
        UI.post(runnable);
    }

    public static void uploadChunk(Runnable runnable) {
        CHUNK_POOL.execute(runnable);
    }
}
