/*
 * Routes analytics log entries between a memory-mapped store and a database store. The store is
 * chosen on every call from the configured memory type and whether the mapped store is ready.
 * commit hands each entry to registered listeners on an async executor, then saves it; if a mapped
 * save fails, the entry goes to the database. saveBatch, hasPending and loadLogs remove, clear and
 * read entries in the same chosen store, and loadLogs tops up its result from the database. init
 * prepares and trims both stores, flushes, and hooks foreground events.
 */
package com.jalnelix.android.lib.ut.cache;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.core.LogQueue;
import com.jalnelix.android.lib.ut.core.MemoryType;
import com.jalnelix.android.lib.ut.core.Threads;
import com.jalnelix.android.lib.ut.core.manager.ConfigManager;
import com.jalnelix.android.lib.ut.core.manager.ForegroundTracker;
import com.jalnelix.android.lib.ut.helper.LogFlusher;
import com.jalnelix.android.lib.ut.helper.PageTracker;
import com.jalnelix.android.lib.ut.helper.ReportSettings;
import com.jalnelix.android.lib.ut.util.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogDispatcher implements LogCallbacks<LogEntry> {

    private static volatile LogDispatcher instance;

    private List<WDUT.LogEntryCallback> listeners;

    public static LogDispatcher getInstance() {
        if (instance == null) {
            synchronized (LogDispatcher.class) {
                if (instance == null) {
                    instance = new LogDispatcher();
                }
            }
        }
        return instance;
    }

    private LogDispatcher() {
        listeners = new ArrayList<>();
    }

    /**
     * Steps run in order: the mapped store is initialised before it is trimmed, both stores are
     * trimmed before flushLogs runs, and the foreground listener is added last.
     */
    public void init() {
        MmapLogEntryStore.getInstance().init();
        MmapLogEntryStore.getInstance().trimIfOversized();
        LogDatabase.getInstance().trimOverflow();
        LogFlusher.flushLogs();
        ForegroundTracker.getInstance().addListener(new ForegroundTracker.ForegroundListener() {

            @Override
            public void onForeground() {

            }

            @Override
            public void onBackground() {
                // Runs only when no report thread is busy (the available count equals the pool
                // size), so a background flush does not start while a report is running.
                if (Threads.getAvailableReportThreads() == Threads.getReportPoolSize()) {
                    LogQueue.getInstance().clear();
                    LogFlusher.flushLogs();
                }
            }

            @Override
            public void onVisible() {
                PageTracker.trackStartEvent();
            }

            @Override
            public void onInvisible() {
                PageTracker.trackDependencyEvent();
            }

        });
    }

    /**
     * Null listeners are dropped; a listener added twice is notified twice per commit.
     */
    public void addListener(WDUT.LogEntryCallback listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * entry must be non-null, since its fields are read for the debug log first. In the mapped
     * path callback may be null. A failed mapped save is passed once to the database save,
     * together with the caller's callback.
     */
    public void commit(final LogEntry entry, final SaveCallback callback) {
        DebugLog.e("UT-Commit => [eventId:" + entry.eventId + " , log:" + entry.log + "]");
        for (final WDUT.LogEntryCallback listener : listeners) {
            if (listener == null) {
                continue;
            }
            // Listeners are notified on the async executor, so commit does not wait for them
            // before saving.
            Threads.getAsyncExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    listener.onLogEntry(entry);
                }
            });
        }
        // The database is used whenever the memory type is not MMAP or the mapped store is not
        // ready; saveBatch, hasPending and loadLogs apply the same test.
        if (ReportSettings.getMemoryType(ConfigManager.getInstance().getConfig().utConfig) != MemoryType.MMAP
                || !MmapLogEntryStore.getInstance().isReady()) {
            LogDatabase.getInstance().save(entry, callback);
        } else {
            MmapLogEntryStore.getInstance().save(entry, new SaveCallback() {
                @Override
                public void onResult(boolean success, LogEntry unused) {
                    // A failed mapped write goes to the database save, which then reports to the
                    // caller's callback.
                    if (!success) {
                        LogDatabase.getInstance().save(entry, callback);
                    } else {
                        if (callback != null) {
                            callback.onResult(true, entry);
                        }
                    }
                }
            });
        }
    }

    /**
     * Removes the given entries from storage. In database mode the list goes to deleteAll before
     * any null check. In mapped mode a null or empty list returns false, and each entry is removed
     * from the store its fromDatabase flag names.
     */
    public boolean saveBatch(List<LogEntry> entries) {
        if (ReportSettings.getMemoryType(ConfigManager.getInstance().getConfig().utConfig) != MemoryType.MMAP
                || !MmapLogEntryStore.getInstance().isReady()) {
            return LogDatabase.getInstance().deleteAll(entries);
        }
        if (entries == null || entries.isEmpty()) {
            return false;
        }
        for (LogEntry entry : entries) {
            if (entry == null) {
                continue;
            }
            if (entry.fromDatabase) {
                LogDatabase.getInstance().remove(entry);
            } else {
                MmapLogEntryStore.getInstance().remove(entry);
            }
        }
        return true;
    }

    /**
     * Clears the chosen store and returns that store's result.
     */
    public boolean hasPending() {
        if (ReportSettings.getMemoryType(ConfigManager.getInstance().getConfig().utConfig) != MemoryType.MMAP
                || !MmapLogEntryStore.getInstance().isReady()) {
            return LogDatabase.getInstance().clear();
        }
        return MmapLogEntryStore.getInstance().clearAll();
    }

    /**
     * A limit of zero or less means 300. Synchronized, so two loads never run their mapped and
     * database reads at the same time.
     */
    public synchronized List<LogEntry> loadLogs(int limit) {
        if (limit <= 0) {
            limit = 300;
        }

        if (ReportSettings.getMemoryType(ConfigManager.getInstance().getConfig().utConfig) != MemoryType.MMAP
                || !MmapLogEntryStore.getInstance().isReady()) {
            return LogDatabase.getInstance().queryEntries(limit);
        }

        File file = MmapLogStore.getInstance().getLogFile();
        // A mapped file of 10 MiB or more replaces whatever limit the caller passed with 1000.
        if (file != null && file.exists() && file.length() >= 10 * 1024 * 1024) {
            limit = 1000;
        }

        List<LogEntry> res = MmapLogEntryStore.getInstance().queryEntries(limit);
        if (res == null) {
            res = new ArrayList<>();
        }
        // The total can exceed limit. With limit 300 and 250 mapped entries, limitRest is 50,
        // which is raised to 200, so up to 450 entries come back.
        int limitRest = limit - res.size();

        Map<String, Object> args = new HashMap<>();
        args.put("x-origin", "WindTrack");
        // Reports, through the tracking API itself, how many entries came from the mapped store.
        WDUT.trackEvent(
                new UTEventInfo.Builder()
                        .setEventId(6006)
                        .setArg1("mmap")
                        .setArg2(String.valueOf(res.size()))
                        .setArgs(args)
                        .build()
        );

        // 其余从数据库读取，至少 200 条
        if (limitRest <= 200) {
            limitRest = 200;
        }

        // Database entries are appended after the mapped ones, so mapped entries come first.
        List<LogEntry> fromDb = LogDatabase.getInstance().queryEntries(limitRest);
        res.addAll(fromDb);
        return res;
    }
}
