/*
 * Groups decoded messages by type and releases them on a timer. Each tracked type owns a Batch
 * slot, where repeated items collapse into one item whose mergeNum counts them, and each interval
 * hands out at most one slot. Items of untracked types are collected separately and passed on
 * within about 400 ms. add and flush are synchronized on the instance, and every listener call
 * runs on the Timer thread.
 */
package com.peltevan.direct.business.pushflow.dispatch;

import android.os.Handler;
import android.text.TextUtils;

import com.peltevan.direct.business.pushflow.module.MTMsgItem;
import com.peltevan.direct.library.librarybase.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MessageBatcher {
    private BatchListener listener;
    private HashMap<String, Integer> typeIndex;
    private int flushIntervalMs;
    private ArrayList<Batch> queues = new ArrayList<>();
    /**
     * Holds items whose type has no slot. It is replaced by a new list after each onFlush, so the
     * listener keeps the list it received.
     */
    public ArrayList<MTMsgItem> pendingItems = new ArrayList<>();
    private boolean started = false;
    private Handler handler = new Handler();
    private long lastFlushTime = 0;
    private boolean stopped = false;
    /**
     * Started by the constructor: flush runs 100 ms after construction and every 400 ms after that
     * until stop.
     */
    private Timer timer = new Timer();

    public MessageBatcher(HashMap<String, Integer> typeIndexMap, int intervalMs) {
        typeIndex = typeIndexMap;
        flushIntervalMs = intervalMs;
        if (typeIndex == null) {
            typeIndex = new HashMap();
        }
        if (typeIndex == null) {
            typeIndex = new HashMap();
        }
        // Intervals under one second are raised to 1000 ms.
        if (flushIntervalMs < 1000) {
            flushIntervalMs = 1000;
        }

        int i;
        // One slot per map entry; a mapped index at or beyond this count sends that type to
        // pendingItems.
        for (i = 0; i < typeIndex.size(); ++i) {
            queues.add(new Batch());
        }

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                flush();
            }
        }, 100, 400);
    }

    public void setListener(BatchListener listener_) {
        listener = listener_;
    }

    public synchronized void add(MTMsgItem item) {
        if (item == null) {
            return;
        }

        int index = indexOfType(item.type + "");
        if (index >= 0 && index < queues.size()) {
            Batch batch = queues.get(index);
            if (TextUtils.isEmpty(batch.type)) {
                batch.type = item.type + "";
            }

            // A missing or non-positive count is treated as one message.
            if (item.mergeNum <= 0) {
                item.mergeNum = 1;
            }

            // Items of one type merge for at most five seconds before a new batch starts
            boolean expired = ((long) System.currentTimeMillis() - batch.lastUpdated) >= 5000L;

            // Only the first item of each batch is kept; later ones just add their mergeNum to it,
            // so three items of count 1 leave one item with mergeNum 3.
            if (batch.items.size() == 0 || expired) {
                batch.items.add(item);
                batch.lastUpdated = System.currentTimeMillis();
            } else {
                try {
                    // Adds to the last item, which after an expiry is the newest one rather than
                    // the first.
                    batch.items.get(batch.items.size() - 1).mergeNum += item.mergeNum;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            return;
        }

        pendingItems.add(item);
    }

    private int indexOfType(String type) {
        if (typeIndex.containsKey(type)) {
            return typeIndex.get(type);
        }
        return -1;
    }

    private synchronized void flush() {
        if (stopped) {
            return;
        }

        if (pendingItems.size() > 0) {
            if (listener != null) {
                listener.onFlush(pendingItems);
            }
            pendingItems = new ArrayList();
        }

        // The first tick only starts the clock.
        if (lastFlushTime <= 0) {
            lastFlushTime = TimeUtils.currentTimeMillis();
        }

        // Only one non-empty batch is delivered per interval
        if ((TimeUtils.currentTimeMillis() - lastFlushTime) > (long) flushIntervalMs) {
            // Slots are scanned from index 0, so lower slots win. With a 1500 ms interval and
            // ticks at 100, 500, 900, 1300 and 1700 ms, the clock starts at 100 and the first
            // delivery comes at 1700 (1600 > 1500). The clock then restarts even if every slot was
            // empty.
            for (int i = 0; i < queues.size(); ++i) {
                if (stopped) {
                    return;
                }

                Batch batch = queues.get(i);
                if (batch.items.size() > 0) {
                    if (listener != null) {
                        listener.onBatch(batch.items);
                    }
                    // A new list is installed so the delivered one belongs to the listener.
                    batch.items = new ArrayList();
                    break;
                }
            }
            lastFlushTime = TimeUtils.currentTimeMillis();
        }
    }

    /**
     * Cancels the timer and blocks later flushes; add still stores items, but nothing is delivered
     * after this.
     */
    public void stop() {
        timer.cancel();
        stopped = true;
    }

    private static class Batch {
        public String type;
        public ArrayList<MTMsgItem> items = new ArrayList<>();
        /**
         * Time the newest item was appended; 0 until then, so the first item always starts a new
         * entry.
         */
        public long lastUpdated;

        public Batch() {
        }
    }
}
