/*
 * Lets one thread wait for a value that another thread later supplies under a string key. await
 * registers a fresh holder in the static map and blocks on it, with or without a timeout. release
 * finds the holder by key, hands it the value (or cancels it when the value is null) and removes
 * the entry. A key may have only one waiter at a time, and a release for a key with no registered
 * waiter does nothing. Each holder wraps a one-slot queue and the waiting thread.
 */
package com.fenvolin.lib.link.util;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class ResultHolder<E> {

    private static Map<String, ResultHolder> blockers = new ConcurrentHashMap<>();

    public static Object await(String blockerKey, long timeInterval) throws Exception {
        ResultHolder blocker = null;
        // Check and insert happen under one lock, so two awaits on the same key cannot both
        // register.
        synchronized (blockers) {
            if (blockers.containsKey(blockerKey)) {
                throw new Exception("blocker key is useing");
            }
            blocker = new ResultHolder();
            blockers.put(blockerKey, blocker);
        }
        // Returns null on timeout, cancellation or interruption. The entry is then dropped so the
        // key can be reused, whether or not release already removed it.
        Object ret = blocker.takeWithTimeout(timeInterval);
        removeBlocker(blockerKey);
        return ret;
    }

    public static Object await(String blockerKey) throws Exception {
        ResultHolder blocker = null;
        synchronized (blockers) {
            if (blockers.containsKey(blockerKey)) {
                throw new Exception();
            }

            blocker = new ResultHolder();
            blockers.put(blockerKey, blocker);
        }
        // block outside the lock so that release() can still reach the blocker
        return blocker.take();
    }

    public static void release(String blockerKey, Object object) {
        // The same lock as await, so no waiter can register under this key between the lookup and
        // the removal.
        synchronized (blockers) {
            if (blockers.containsKey(blockerKey)) {
                ResultHolder blocker = blockers.get(blockerKey);
                // A null value means cancel: the waiter is interrupted, or skips waiting if it has
                // not started, and gets null back.
                if (object != null) {
                    blocker.deliver(object);
                } else {
                    blocker.interruptBlocked();
                }
                blockers.remove(blockerKey);
            }
        }
    }

    private static void removeBlocker(String blockerKey) {
        synchronized (blockers) {
            if (blockers.containsKey(blockerKey)) {
                blockers.remove(blockerKey);
            }
        }
    }

    private BlockingQueue<E> queue;
    private Thread blockedThread;
    /**
     * Set by interruptBlocked; a take that starts afterwards returns null without blocking.
     */
    private boolean cancelled;

    public ResultHolder() {
        this.queue = new ArrayBlockingQueue<E>(1);
    }

    public E takeWithTimeout(long timeout) {
        try {
            // cancelled is checked and the thread recorded under the same lock that
            // interruptBlocked takes. A cancel that lands first makes the wait be skipped. One
            // that lands after interrupts the recorded thread, which makes poll throw even if it
            // has not begun waiting yet.
            synchronized (this) {
                if (cancelled) {
                    return null;
                }
                blockedThread = Thread.currentThread();
            }
            LinkLog.debug("阻塞器将阻塞线程 - name:" + blockedThread.getName() + ", time: " + timeout + "ms");
            return queue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LinkLog.warn("线程阻塞异常: ", e);
        }
        return null;
    }

    /**
     * Blocks with no time limit; only a delivered value or an interrupt ends the wait.
     */
    public E take() {
        try {
            synchronized (this) {
                if (cancelled) {
                    return null;
                }
                blockedThread = Thread.currentThread();
            }
            LinkLog.debug("阻塞器将阻塞线程 - name:" + blockedThread.getName() + " 知道调用 unblock 取消阻塞");
            return queue.take();
        } catch (Exception e) {
            LinkLog.warn("block thread error : " + e.toString());
        }
        return null;
    }

    public void interruptBlocked() {
        try {
            synchronized (this) {
                cancelled = true;
                if (blockedThread != null) {
                    blockedThread.interrupt();
                }
            }
        } catch (Exception e) {
            LinkLog.warn("unblock thread error : " + e.toString());
        }
    }

    public void deliver(E object) {
        if (object == null) {
            return;
        }
        // The queue holds one element, so a value already waiting is discarded and replaced by the
        // newer one. Because of this, a value delivered before the wait begins is returned at
        // once.
        while (!queue.offer(object)) {
            queue.poll();
        }
    }
}
