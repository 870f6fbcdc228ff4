/*
 * Reloads persisted log entries on a background executor and puts each non-null entry back onto
 * the shared LogQueue.
 */
package com.jalnelix.android.lib.ut.helper;

import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.cache.LogDispatcher;
import com.jalnelix.android.lib.ut.core.LogQueue;
import com.jalnelix.android.lib.ut.core.Threads;

import java.util.List;

/**
 * 日志恢复
 */
public class LogFlusher {

    public static void flushLogs() {
        // 异步加载日志，将日志重新加入队列
        Threads.getAsyncExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Asks the dispatcher for up to 300 entries. A null or empty result does nothing,
                // and null entries are skipped.
                List<LogEntry> entryList = LogDispatcher.getInstance().loadLogs(300);
                if (entryList != null && !entryList.isEmpty()) {
                    for (LogEntry entry : entryList) {
                        if (entry == null) {
                            continue;
                        }
                        LogQueue.getInstance().enqueue(entry);
                    }
                }
            }
        });
    }
}
