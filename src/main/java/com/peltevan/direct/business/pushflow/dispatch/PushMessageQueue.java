/*
 * Moves raw channel content into a bounded queue that a dedicated consumer thread drains, away
 * from the caller's thread. Each entry is URL-decoded and parsed as an MTMsgItem. Items for this
 * queue's group go to a MessageBatcher, and items for other groups are reported to the listener by
 * their group id. stop halts the batcher and enqueues a marker that ends the consumer thread.
 */
package com.peltevan.direct.business.pushflow.dispatch;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.peltevan.direct.business.pushflow.module.MTMsgItem;
import com.peltevan.direct.library.channel.ChannelMessageStore;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;

public class PushMessageQueue {
    private ArrayBlockingQueue<String> queue;
    private static int queueCapacity = 100000;
    /**
     * Compared by value, so content equal to this string stops consumption instead of being
     * parsed.
     */
    private static String STOP_MARKER = "stopMsgAnalyse@@@stopMsgAnalyse";
    private DispatchThread consumer = new DispatchThread();
    private String groupId = "";
    private BatchListener listener = null;
    private MessageBatcher batcher;

    public PushMessageQueue(HashMap<String, Integer> typeIndex, int flushIntervalMs, String groupId) {
        queue = new ArrayBlockingQueue<>(PushMessageQueue.queueCapacity);
        this.groupId = groupId;
        batcher = new MessageBatcher(typeIndex, flushIntervalMs);
        // The consumer starts blocking on take right away, before any listener is set.
        consumer.start();
    }

    public void setListener(BatchListener listener) {
        batcher.setListener(listener);
        this.listener = listener;
    }

    public void enqueue(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // A full queue drops new content instead of letting add throw.
        if (queue.size() < PushMessageQueue.queueCapacity) {
            queue.add(message);
        }
    }

    public void stop() {
        batcher.stop();
        // Clearing a full queue makes room so adding the marker can't throw; entries already ahead
        // of the marker are still consumed.
        if (queue.size() >= PushMessageQueue.queueCapacity) {
            queue.clear();
        }

        queue.add(PushMessageQueue.STOP_MARKER);
    }

    class DispatchThread extends Thread {
        @Override
        public void run() {
            consumeLoop();
        }

        private void consumeLoop() {
            do {
                try {
                    String message = queue.take();
                    if (message != null && message.equals(PushMessageQueue.STOP_MARKER)) {
                        break;
                    }

                    String decoded = URLDecoder.decode(message, "UTF-8");
                    MTMsgItem item = JSON.parseObject(decoded, MTMsgItem.class);
                    // A missing groupid fails this check and is reported as another group.
                    if (groupId.equals(item.groupid)) {
                        // The raw content is saved to ChannelMessageStore only while fewer than 20
                        // entries are waiting, so bursts skip storage.
                        if (queue.size() < 20) {
                            ChannelMessageStore.add(message);
                        }

                        batcher.add(item);
                    } else {
                        if (queue.size() < 20) {
                            ChannelMessageStore.add(message);
                        }

                        if (listener != null) {
                            listener.onMessage(item.groupid);
                        }
                    }
                } catch (Throwable t) {
                    // Any failure, such as content that doesn't decode or parse, skips only that
                    // entry and the loop continues.
                    t.printStackTrace();
                }
            } while (true);
        }
    }
}
