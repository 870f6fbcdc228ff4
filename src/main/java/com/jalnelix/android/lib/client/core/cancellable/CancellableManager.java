/*
 * Groups cancellables under a key and holds them only through weak references, so registering a
 * task does not keep a finished task alive. add appends to the key's queue, and cancel or
 * cancelAll cancel the live entries and drop them. Each of these then posts a cleanup to a handler
 * on one HandlerThread that every manager shares. Cleanup prunes cleared references and removes
 * keys whose queues are empty, locking on the manager against add. After release, no further
 * cleanups are scheduled.
 */
package com.jalnelix.android.lib.client.core.cancellable;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 *
 * Keeps weak references to cancellables per key, cancels them on request
 * and prunes collected references on a background thread.
 *
 * @param <T> the key type
 */
public class CancellableManager<T>{

    private static final int WHAT_CLEANUP = 10000;

    private static HandlerThread handlerThread;
    static {
        handlerThread = new HandlerThread("CancellableManager");
        handlerThread.start();
    }

    /**
     * Maps each key to a queue of weak references; a queue emptied by cancel stays until the next
     * cleanup removes its key.
     */
    private Map<T,Queue<WeakReference<Cancellable>>> requests = new ConcurrentHashMap<>();

    private Handler handler = new Handler(handlerThread.getLooper()){

        boolean handlingCleanup = false;

        @Override
        public void handleMessage(Message msg) {

            if (handlingCleanup){
                return;
            }

            if (msg.what == WHAT_CLEANUP){

                handlingCleanup = true;
                cleanup();
                handlingCleanup = false;
            }
        }
    };

    /**
     * Removing pending cleanup messages before sending one merges a burst of adds or cancels into
     * a single pass; once release has cleared the handler, this does nothing.
     */
    private void scheduleCleanup(){
        Handler h = handler;
        if (h == null){
            return;
        }
        h.removeMessages(WHAT_CLEANUP);
        h.sendEmptyMessage(WHAT_CLEANUP);
    }

    private void cleanup(){
        if (requests == null || requests.size()==0){
            return;
        }

        Set<T> keys = requests.keySet();
        {
            if (keys == null){
                return;
            }
            Iterator<T> iterator = keys.iterator();
            if (iterator == null){
                return;
            }
            while(iterator.hasNext()){
                T key = iterator.next();

                Queue<WeakReference<Cancellable>> tasks;
                // The empty check and the key removal run under the lock that add uses, so an
                // entry added in the meantime is not lost along with its queue.
                synchronized (this){
                    tasks = requests.get(key);
                    if (tasks == null || tasks.size()==0){
                        iterator.remove();
                        continue;
                    }
                }

                Iterator<WeakReference<Cancellable>> taskIterator = tasks.iterator();
                if (taskIterator == null){
                    continue;
                }

                while(taskIterator.hasNext()){

                    WeakReference<Cancellable> cancellable = taskIterator.next();

                    if (cancellable == null || cancellable.get() == null){
                        taskIterator.remove();
                        // remove from the queue
                    }
                }
            }
        }
    }

    /**
     * Drops queued cleanups and the handler; the shared HandlerThread keeps running, and
     * registered entries stay in the map.
     */
    public void release(){
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * Returns false for a null key or a null cancellable; otherwise registers the cancellable and
     * returns true.
     */
    public boolean add(T key,Cancellable cancellable){
        if (key == null){
            return false;
        }
        if (cancellable == null){
            return false;
        }
        if (requests == null){
            requests = new ConcurrentHashMap<>();
        }

        Queue<WeakReference<Cancellable>> list = null;

        // The lookup, put and append run under the lock shared with cleanup, so concurrent adds
        // for a new key share one queue and keep every entry.
        synchronized (this){
            if (requests.containsKey(key)){
                list = requests.get(key);
            }

            if (list == null){
                list = new ConcurrentLinkedQueue<>();

                requests.put(key,list);
            }
            list.add(new WeakReference<Cancellable>(cancellable));
        }

        scheduleCleanup();
        return true;
    }

    /**
     * Returns true whenever the key had a non-empty queue, even if every reference was already
     * cleared, and false otherwise.
     */
    public boolean cancel(T key){
        if (key == null){
            return false;
        }
        if (requests == null || requests.size()==0){
            return false;
        }
        Queue<WeakReference<Cancellable>> tasks = null;
        if (requests.containsKey(key)){
            tasks = requests.get(key);
        }

        if (tasks == null || tasks.size() == 0){
            return false;
        }

        Iterator<WeakReference<Cancellable>> iterator = tasks.iterator();
        if (iterator == null){
            return false;
        }

        while (iterator.hasNext()){
            WeakReference<Cancellable> cancellable = iterator.next();

            if (cancellable!=null){
                Cancellable task = cancellable.get();
                if (task != null){
                    task.cancel();
                }
            }
            // Every entry is removed, live or collected, so a later cancel for the same key
            // returns false until something new is added.
            iterator.remove();
        }

        scheduleCleanup();
        return true;

    }

    /**
     * Cancels every key through cancel; the cleanups that each call schedules collapse into one
     * pending message.
     */
    public void cancelAll(){
        if (requests == null || requests.size()==0){
            return;
        }

        Set<T> keys = requests.keySet();
        {
            if (keys == null){
                return;
            }
            Iterator<T> iterator = keys.iterator();
            if (iterator == null){
                return;
            }
            while(iterator.hasNext()){
                T next = iterator.next();

                cancel(next);
            }
            scheduleCleanup();
        }
    }

}
