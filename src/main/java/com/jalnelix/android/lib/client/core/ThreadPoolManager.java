/*
 * Holds four executors, for general requests, downloads, uploads and images. Each is created on
 * first use by its ensure method and reused afterwards. The execute methods call ensure and then
 * submit the task. Creation is double-checked, so the lock is taken only until a pool exists.
 * shutdown() stops whichever pools exist but leaves the fields set, so those pools are not
 * recreated afterwards.
 */
package com.jalnelix.android.lib.client.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <pre>
 * 通用请求、下载、上传、图片各自使用一个按需创建的线程池，所有实例共用同一把类锁进行初始化。
 *
 * 核心线程数为 min(3 * max(cpu核心数, 2), 8)，最大线程数为核心线程数的3倍，核心线程空闲60s后超时，使用无界队列。
 * </pre>
 */
final class ThreadPoolManager {

    /**
     * volatile lets the unlocked first check see a fully constructed executor published by another
     * thread.
     */
    private volatile ExecutorService clientExecutor;
    private volatile ExecutorService downloadExecutor;
    private volatile ExecutorService uploadExecutor;
    private volatile ExecutorService imageExecutor;

    /**
     * 1 CPU is raised to 2, giving 6. 2 CPUs give 6. 3 CPUs give 9, which is capped to 8, as is
     * every larger count. So the result is always 6 or 8.
     */
    private static int defaultPoolSize() {
        int core = Runtime.getRuntime().availableProcessors();
        core = core <= 1 ? 2 : core;
        return Math.min(3 * core, 8);
    }

    /**
     * The fast path skips locking once the pool exists. The second check inside the lock stops two
     * racing threads from each creating a pool.
     */
    private void ensureClientExecutor() {
        if (clientExecutor != null) {
            return;
        }

        synchronized (ThreadPoolManager.class) {
            if (clientExecutor == null) {
                int poolSize = defaultPoolSize();
                // With 4 CPUs this gives 8 core threads, a maximum of 24 and a 60 s keep-alive;
                // the unbounded LinkedBlockingQueue accepts every task.
                clientExecutor = new ThreadPoolExecutor(
                        poolSize,
                        3 * poolSize,
                        60,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue(),
                        new NamedThreadFactory("ClientThread"));

                // With core timeout on, even core threads exit after 60 s idle, so an unused pool
                // holds no threads.
                if (clientExecutor instanceof ThreadPoolExecutor) {
                    ((ThreadPoolExecutor) clientExecutor).allowCoreThreadTimeOut(true);
                }
            }
        }
    }

    /**
     * Same pattern as ensureClientExecutor, with its own field and the "ImageThread" factory name.
     */
    private void ensureImageExecutor() {
        if (imageExecutor != null) {
            return;
        }

        synchronized (ThreadPoolManager.class) {
            if (imageExecutor == null) {
                int poolSize = defaultPoolSize();
                imageExecutor = new ThreadPoolExecutor(
                        poolSize,
                        3 * poolSize,
                        60,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue(),
                        new NamedThreadFactory("ImageThread"));

                if (imageExecutor instanceof ThreadPoolExecutor) {
                    ((ThreadPoolExecutor) imageExecutor).allowCoreThreadTimeOut(true);
                }
            }
        }
    }

    /**
     * Same pattern, using the "DownloadThread" factory name.
     */
    private void ensureDownloadExecutor() {
        if (downloadExecutor != null) {
            return;
        }

        synchronized (ThreadPoolManager.class) {
            if (downloadExecutor == null) {
                int poolSize = defaultPoolSize();
                downloadExecutor = new ThreadPoolExecutor(
                        poolSize,
                        3 * poolSize,
                        60,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue(),
                        new NamedThreadFactory("DownloadThread"));

                if (downloadExecutor instanceof ThreadPoolExecutor) {
                    ((ThreadPoolExecutor) downloadExecutor).allowCoreThreadTimeOut(true);
                }
            }
        }
    }

    /**
     * Same pattern, using the "UploadThread" factory name.
     */
    private void ensureUploadExecutor() {
        if (uploadExecutor != null) {
            return;
        }
        synchronized (ThreadPoolManager.class) {
            if (uploadExecutor == null) {
                int poolSize = defaultPoolSize();
                uploadExecutor = new ThreadPoolExecutor(
                        poolSize,
                        3 * poolSize,
                        60,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue(),
                        new NamedThreadFactory("UploadThread"));

                if (uploadExecutor instanceof ThreadPoolExecutor) {
                    ((ThreadPoolExecutor) uploadExecutor).allowCoreThreadTimeOut(true);
                }
            }
        }
    }

    /**
     * 通用请求
     */
    void executeClient(Runnable r) {
        ensureClientExecutor();
        // ensure must run first; otherwise the field could still be null here.
        clientExecutor.execute(r);
    }

    /**
     * 下载文件
     */
    void executeDownload(Runnable r) {
        ensureDownloadExecutor();
        downloadExecutor.execute(r);
    }

    /**
     * 上传文件
     */
    void executeUpload(Runnable r) {
        ensureUploadExecutor();
        uploadExecutor.execute(r);
    }

    /**
     * 下载图片
     */
    void executeImage(Runnable r) {
        ensureImageExecutor();
        imageExecutor.execute(r);
    }

    /**
     * Each pool is shut down inside its own try, so a failure on one does not skip the rest.
     * Already queued tasks still run. The fields stay non-null, so a later execute call reaches a
     * shut-down pool, and ThreadPoolExecutor's default handler rejects the task with
     * RejectedExecutionException.
     */
    void shutdown() {
        if (clientExecutor != null) {
            try {
                clientExecutor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (downloadExecutor != null) {
            try {
                downloadExecutor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (uploadExecutor != null) {
            try {
                uploadExecutor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (imageExecutor != null) {
            try {
                imageExecutor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
