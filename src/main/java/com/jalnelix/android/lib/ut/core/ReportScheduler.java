/*
 * Moves queued logs to the server. startReporting runs one polling thread that drains a batch from
 * LogQueue every 300 ms, splits it with LogBatcher and hands each part to the report executor.
 * There, sendBatch uploads it with a per-thread HttpClientReporter. A success resets the shared
 * failure counter, stores the entries through LogDispatcher, sleeps the configured interval and
 * notifies callbacks on the main thread. A failure logs events, backs off and retries up to three
 * times on the same thread. After the configured count of consecutive failures it sets
 * reportStopped, which ends the loop and makes LogQueue drop new entries.
 */
package com.jalnelix.android.lib.ut.core;

import android.app.Application;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.ut.cache.LogDispatcher;
import com.jalnelix.android.lib.ut.core.upload.HttpClientReporter;
import com.jalnelix.android.lib.ut.core.upload.Reporter;
import com.jalnelix.android.lib.ut.core.manager.ConfigManager;
import com.jalnelix.android.lib.ut.helper.LogFlusher;
import com.jalnelix.android.lib.ut.helper.ReportSettings;
import com.jalnelix.android.lib.ut.util.DebugLog;
import com.jalnelix.android.lib.ut.util.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 入库，上传，批量上传
 * 上传失败，需要降级防爆
 */
public class ReportScheduler {

    private static volatile ReportScheduler instance;

    private ReportScheduler() {
    }

    /**
     * Same double-checked locking as LogQueue; the volatile field publishes the fully built
     * instance.
     */
    public static ReportScheduler getInstance() {
        if (instance == null) {
            synchronized (ReportScheduler.class) {
                if (instance == null) {
                    instance = new ReportScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * Counts consecutive failures across all report threads; any success sets it back to 0, so the
     * stop limit counts failures with no success in between.
     */
    private static final AtomicInteger failureCount = new AtomicInteger(0);

    /*
     * 异步上传类
     * [注意] ThreadLocal 需要注意内存泄漏问题
     */
    private static final ThreadLocal<Reporter<List<LogEntry>>> senderHolder = new ThreadLocal<Reporter<List<LogEntry>>>() {
        // Each executor thread gets its own HttpClientReporter on first use, and these share that
        // class's static HttpClient.
        protected Reporter<List<LogEntry>> initialValue() {
            return createSender();
        }

        protected Reporter<List<LogEntry>> createSender() {
            return new HttpClientReporter();
        }
    };

    /*
     * 失败重试计数
     * [注意] ThreadLocal 需要注意内存泄漏问题
     */
    private static final ThreadLocal<Integer> retryCount = new ThreadLocal<Integer>() {
        // Counts retries for the batch this thread is sending. It is per thread because a retry
        // calls send again from inside onFailure, nested on the same thread.
        protected Integer initialValue() {
            return initialRetry();
        }

        protected Integer initialRetry() {
            return 0;
        }
    };

    // 上报是否已停止
    private AtomicBoolean reportStopped = new AtomicBoolean(false);
    public boolean isReportStopped() {
        return reportStopped.get();
    }

    // 是否有补发请求发起
    private AtomicBoolean flushPending = new AtomicBoolean(false);
    /**
     * Set by LogQueue when it fills up, then read and cleared by the polling loop in
     * startReporting.
     */
    public void setFlushPending(boolean pending) {
        flushPending.set(pending);
    }

    /*
     * 单线程调度上报任务
     */
    public void startReporting() {
        // The loop leaves only through the reportStopped check; an exception thrown in a tick is
        // printed and polling goes on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // Sleeping first keeps the loop at one pass per 300 ms, even when a tick
                        // ends in continue.
                        Thread.sleep(300);
                        if (reportStopped.get()) {
                            break;
                        }
                        //判断是否开启上报
                        if (!WDUT.isReportEnabled()) {
                            continue;
                        }
                        //判断网络状态
                        if (!isNetworkAvailable()) {
                            continue;
                        }
                        //判断是否需要 flush
                        if (flushPending.get()) {
                            // The flag is cleared before scheduling, so one request yields one
                            // timer; a new request during the 5 s wait schedules another.
                            flushPending.set(false);
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Cancelling inside the task ends the Timer's thread after
                                    // this single run.
                                    timer.cancel();
                                    //清队列
                                    LogQueue.getInstance().clear();
                                    //去上报
                                    LogFlusher.flushLogs();
                                }
                            }, 5 * 1000);
                        }

                        // Only peeks: the head decides whether to drain now, and nothing leaves
                        // the queue unless a drain follows.
                        LogEntry log = LogQueue.getInstance().peek();
                        if (log == null) {
                            continue;
                        }

                        List<LogEntry> batch = null;
                        /*
                         * 如果第一条就是高优先级的，则取所有线程的总量
                         */
                        int batchSize = ReportSettings.getBatchReportCount(ConfigManager.getInstance().getConfig().utConfig);
                        int reportPoolSize = Threads.getReportPoolSize();
                        // A head with priority 10 or lower is sent at once, even if it is alone;
                        // otherwise the loop waits until at least batchSize entries are queued.
                        // Either way up to reportPoolSize * batchSize entries are taken; for
                        // example, batchSize 50 with a pool of 4 drains at most 200.
                        if (log.priority <= 10) {
                            batch = LogQueue.getInstance().drainBatch(reportPoolSize * batchSize);
                        } else if (LogQueue.getInstance().queueSize() >= batchSize) {
                            batch = LogQueue.getInstance().drainBatch(reportPoolSize * batchSize);
                        }

                        if (batch == null || batch.isEmpty()) {
                            continue;
                        }
                        //把 batch 的上报消息，拆分成更小的 batch
                        List<List<LogEntry>> childBatches = LogBatcher.splitIntoBatches(batch);
                        if (childBatches == null || childBatches.isEmpty()) {
                            continue;
                        }
                        //分发到线程池上报
                        for (int i = 0; i < childBatches.size(); i++) {
                            List<LogEntry> childBatch = childBatches.get(i);
                            if(childBatch == null || childBatch.isEmpty()) {
                                continue;
                            }
                            // Each child batch is handed to the executor, and the loop does not
                            // wait for the upload to finish.
                            sendBatch(childBatch);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private boolean isNetworkAvailable() {
        Application app = WDUT.getApplication();
        return NetworkUtil.isNetworkAvailable(app);
    }

    /*
     * 丢入线程池上报
     * 内部有 异步变同步、递归调用等逻辑，慎改！！！
     */
    private void sendBatch(final List<LogEntry> batch) {
        // The task carries the priority of the batch's first entry.
        Executor reporterExecutor = Threads.getReportExecutor();
        reporterExecutor.execute(new PriorityTask(batch.get(0).priority) {
            @Override
            public void run() {
                // The checks are repeated here because the task may run long after it was queued,
                // when reporting may be off, the network gone or reporting stopped.
                if (!WDUT.isReportEnabled()) {
                    return;
                }

                if (!isNetworkAvailable()) {
                    return;
                }

                if (reportStopped.get()) {
                    return;
                }

                senderHolder.get().send(batch, new Reporter.Callback<List<LogEntry>>() {
                    @Override
                    public void onSuccess(List<LogEntry> entries) {
                        if (entries == null || entries.isEmpty()) {
                            return;
                        }

                        if (WDUT.isDebug()) {
                            for (LogEntry entry : entries) {
                                DebugLog.e("UT-ReportSuccess => [eventId:" + entry.eventId + " , log:" + entry.log + "]");
                            }
                        }

                        // A success resets both counters, so the stop limit and the retry limit
                        // start over.
                        failureCount.set(0);
                        retryCount.set(0);
                        LogDispatcher.getInstance().saveBatch(entries);
                        //上报之间sleep一段时间
                        try {
                            long sleepMills = ReportSettings.getReportInterval(ConfigManager.getInstance().getConfig().utConfig);
                            // The sleep runs on the report thread, so that thread takes no new
                            // batch until it ends; this paces successive uploads.
                            Thread.sleep(sleepMills);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //上报回调
                        List<WDUT.BatchCallback> callbacks = WDUT.getEventReportCallbacks();
                        if (callbacks == null || callbacks.isEmpty()) {
                            return;
                        }
                        for (final WDUT.BatchCallback callback : callbacks) {
                            if (callback == null || entries == null) {
                                continue;
                            }
                            // Each callback gets its own post to the main thread with the same
                            // entries list.
                            Threads.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onEventsReported(entries);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(List<LogEntry> entries, Throwable t) {
                        // Null or empty input still logs the error but is not counted as a
                        // failure.
                        DebugLog.e("UT-ReportFailed => [error:" + (t != null ? t.getMessage() : "") + "]");
                        if (entries == null || entries.isEmpty()) {
                            return;
                        }

                        // 连续失败达到上限的话，停止上报
                        failureCount.incrementAndGet();
                        String message = t != null ? t.getMessage() : "";
                        int failedLimit = ReportSettings.getContinueReportFailedCount(ConfigManager.getInstance().getConfig().utConfig);
                        if (failureCount.get() >= failedLimit) {
                            reportStopped.set(true);
                            //清队列
                            LogQueue.getInstance().clear();
                            // 上报 降级 日志
                            WDUT.commitEvent(new TraceInfo.TraceBuilder()
                                    .setEventId(6003)
                                    .setArg2(message));
                        }

                        // 上报 失败 日志
                        HashMap<String, String> args = new HashMap<>();
                        args.put("x-origin", "WindTrack");
                        WDUT.commitEvent(new TraceInfo.TraceBuilder()
                                .setEventId(6002)
                                .setArg2(message)
                                .setArgs(args));

                        // 单次失败sleep一段时间
                        // 未配置时长时随机sleep，失败个数越多，sleep时间越长
                        try {
                            int failedPauseDuration = ReportSettings.getPauseDurationOfFailed(ConfigManager.getInstance().getConfig().utConfig);

                            if (failedPauseDuration <= 0) {
                                float sleepSeconds = new Random().nextFloat() * 1.9F + 0.1F;
                                // nextFloat is in [0,1), so the random part runs from 0.1 s to
                                // just under 2.0 s. For example, 0.5 gives 1.05 s, and with
                                // failureCount 3 the sleep is 1050 + 600 = 1650 ms. A configured
                                // positive duration is used as it is.
                                long sleepMills = (long) (sleepSeconds * 1000.0F) + 200 * failureCount.get();// 100ms~2s + 200ms * failureCount
                                Thread.sleep(sleepMills);
                            } else {
                                Thread.sleep(failedPauseDuration);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // 失败重试
                        if (retryCount.get() < 3 && !reportStopped.get()) {
                            retryCount.set(retryCount.get() + 1);
                            senderHolder.get().send(entries, this);
                        } else {
                            // Resetting here gives the next batch on this thread a full set of
                            // retries.
                            retryCount.set(0);
                        }
                    }
                });
            }
        });
    }

}
