/*
 * Holds the process-wide executors and main-thread Handler that background work is run on. Every
 * pool has a fixed size and an unbounded queue, so tasks wait instead of being rejected. The
 * report and MMAP write pools order waiting tasks by comparison rather than by arrival.
 */
package com.jalnelix.android.lib.ut.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class helps us to execute any task in the specific thread.
 */
public class Threads {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ThreadPoolExecutor asyncExecutor = new ThreadPoolExecutor(
            1, 1, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new NamedThreadFactory("ASYNC"));

    /**
     * A PriorityBlockingQueue needs Comparable elements, so Runnables passed to execute here must
     * be comparable, such as PriorityTask, where lower priority values are taken first; three
     * threads run reports at once.
     */
    private static final ThreadPoolExecutor reportExecutor = new ThreadPoolExecutor(
            3, 3, 0, TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue<Runnable>(),
            new NamedThreadFactory("REPORT"));
    private static final ThreadPoolExecutor commitClickPageExecutor = new ThreadPoolExecutor(
            1, 1, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new NamedThreadFactory("COMMIT-CLICK-PAGE"));
    private static final ThreadPoolExecutor commitExecutor = new ThreadPoolExecutor(
            3, 3, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new NamedThreadFactory("COMMIT"));

    private static final ExecutorService mmapReadExecutor = Executors.newFixedThreadPool(1,
            new NamedThreadFactory("MMAP-READ"));

    /**
     * A single thread with a priority queue: writes run one at a time, and the smallest-comparing
     * waiting task is taken next.
     */
    private static final ExecutorService mmapWriteExecutor = new ThreadPoolExecutor(
            1, 1, 0, TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue<Runnable>(),
            new NamedThreadFactory("MMAP-WRITE"));

    public synchronized static Handler getMainHandler() {
        return mainHandler;
    }

    public static ThreadPoolExecutor getAsyncExecutor() {
        return asyncExecutor;
    }

    public static ThreadPoolExecutor getReportExecutor() {
        return reportExecutor;
    }

    public static ThreadPoolExecutor getCommitExecutor() {
        return commitExecutor;
    }

    public static ThreadPoolExecutor getCommitClickPageExecutor() {
        return commitClickPageExecutor;
    }

    public static ExecutorService getMmapWriteExecutor() {
        return mmapWriteExecutor;
    }

    /**
     * Core size minus the threads currently running tasks; with three threads and two busy this
     * gives 1. getActiveCount is an estimate, so the result is approximate.
     */
    public synchronized static int getAvailableReportThreads() {
        return reportExecutor.getCorePoolSize() - reportExecutor.getActiveCount();
    }

    public synchronized static int getReportPoolSize() {
        return reportExecutor.getCorePoolSize();
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * When already on the main thread the runnable runs inline and finishes before this returns;
     * otherwise it is posted and runs later. Null is ignored.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (isMainThread()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }
}
