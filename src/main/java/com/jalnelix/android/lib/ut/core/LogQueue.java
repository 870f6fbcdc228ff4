/*
 * Holds log entries waiting for upload in one static priority queue that every caller shares.
 * enqueue fills it, and ReportScheduler's loop empties it through peek, queueSize and drainBatch.
 * Once the queue counts as full, new entries are dropped. In that case, if reporting is on and the
 * network is up, a record for event 6005 is saved to LogDatabase and a flush is requested. The
 * scheduler then clears this queue and calls LogFlusher.
 */
package com.jalnelix.android.lib.ut.core;

import com.jalnelix.android.lib.ut.defaults.ReportDefaults;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.cache.LogDatabase;
import com.jalnelix.android.lib.ut.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 用来缓存上报日志
 * 主要用来做线程消费、优先级等功能
 * 如果保持完全内存队列，应用被杀之后，日志就会丢失
 */
public class LogQueue {

    private static volatile LogQueue instance;

    private LogQueue() {
    }

    /**
     * Double-checked locking: the volatile field lets threads that skip the lock see the instance
     * that was fully built inside it.
     */
    public static LogQueue getInstance() {
        if (instance == null) {
            synchronized (LogQueue.class) {
                if (instance == null) {
                    instance = new LogQueue();
                }
            }
        }
        return instance;
    }

    /*
     * 优先级队列
     */
    private static final BlockingQueue<LogEntry> queue = new PriorityBlockingQueue<>(11, LogEntryComparator.create());

    public void enqueue(LogEntry entry) {
        if (entry == null) {
            return;
        }

        // 快降级，停止上传日志
        if (ReportScheduler.getInstance().isReportStopped()) {
            // Once ReportScheduler has stopped after repeated failures, new entries are thrown
            // away instead of being queued.
            return;
        }

        // When full, the incoming entry itself is not queued; at most the side record and the
        // flush flag are written.
        if (isQueueFull()) {
            // 是否开启上报，网络状态是否正常
            if (WDUT.isReportEnabled() && NetworkUtil.isNetworkAvailable(WDUT.getApplication())) {
                Map<String, Object> args = new HashMap<>();
                args.put("x-origin", "WindTrack");
                String log = WDUT.formatEvent(new UTEventInfo.Builder()
                        .setEventId(6005)
                        .setArgs(args)
                        .build());
                LogEntry logEntry = new LogEntry();
                logEntry.eventId = 6005;
                logEntry.log = log;
                LogDatabase.getInstance().save(logEntry, null);
                // The scheduler thread sees this flag on a later tick, waits 5 s, clears this
                // queue and hands the upload to LogFlusher.
                ReportScheduler.getInstance().setFlushPending(true);
            }
            return;
        }

        try {
            // PriorityBlockingQueue has no capacity bound, so put does not block; the catch only
            // satisfies the checked exception, and an entry that hits it is lost.
            queue.put(entry);
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
    }

    private boolean isQueueFull() {
        return queue.size() >= ReportDefaults.defaultTimeoutMillis;
    }

    public void clear() {
        queue.clear();
    }

    public LogEntry peek() {
        return queue.peek();
    }

    public int queueSize() {
        return queue.size();
    }

    /**
     * Removes up to batchSize entries in the order LogEntryComparator gives. It returns a new
     * list, which is empty when batchSize is zero or negative or the queue is empty.
     */
    public List<LogEntry> drainBatch(int batchSize) {
        List<LogEntry> batch = new ArrayList<>();
        if (batchSize <= 0) {
            return batch;
        }
        queue.drainTo(batch, batchSize);
        return batch;
    }
}
