/*
 * Single process-wide entry point for recording log events. It checks an entry, passes its text
 * and event id to MessageDispatcher, then hands it to LogDispatcher to commit; the commit callback
 * passes the result on to LogQueue. Every public method is synchronized on the one instance, so
 * recordings run one at a time. The convenience methods build a LogEntry and route it through
 * recordEntry.
 */
package com.jalnelix.android.lib.ut.core;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.cache.LogCallbacks;
import com.jalnelix.android.lib.ut.cache.LogDispatcher;
import com.jalnelix.android.lib.ut.util.MessageDispatcher;

public class EventLogger {
    /**
     * volatile is required for the double-checked locking in getInstance, so no thread sees a
     * partly built instance.
     */
    private static volatile EventLogger instance;

    private EventLogger() {
    }

    public static EventLogger getInstance() {
        if (instance == null) {
            synchronized (EventLogger.class) {
                if (instance == null) {
                    instance = new EventLogger();
                }
            }
        }
        return instance;
    }

    public synchronized void recordEntry(LogEntry entry) {
        if(!WDUT.isEnabled()){
            return;
        }
        // Entries are dropped silently when null, when their text is empty, or when their event id
        // is zero or below; recordEvent passes ids through unchecked, so they are filtered here.
        if (null == entry
                || TextUtils.isEmpty(entry.log)
                || entry.eventId <= 0) {
            return;
        }

        MessageDispatcher.getInstance().dispatch(entry.log, entry.eventId);

        // Commit the entry, then enqueue the committed result for reporting.
        LogDispatcher.getInstance().commit(entry, new LogCallbacks.SaveCallback() {
            @Override
            public void onResult(boolean success, LogEntry result) {
                // Enqueues whatever result LogDispatcher supplies, whether success is true or
                // false.
                LogQueue.getInstance().enqueue(result);
            }
        });
    }

    public synchronized void recordEvent(int eventId, String log)
    {
        if (TextUtils.isEmpty(log)) {
            return;
        }

        LogEntry entry = new LogEntry();
        entry.eventId = eventId;
        entry.log = log;
        recordEntry(entry);
    }

    public synchronized void recordEventWithPriority(int eventId, String log, int priority)
    {
        if (TextUtils.isEmpty(log)) {
            return;
        }

        LogEntry entry = new LogEntry();
        entry.eventId = eventId;
        entry.log = log;
        entry.priority = priority;

        recordEntry(entry);
    }
}
