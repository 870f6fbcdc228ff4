/*
 * Carries writer events from native code to Java listeners. The constructor registers a weak
 * reference to itself with native code, which calls EventFromNative. That call resolves the
 * reference and passes a Message to EventHandler, which runs onMWEvent to fan the event out to the
 * live-status or error listeners. mUpdateListenerLock guards both listener lists during
 * registration, removal, release and dispatch.
 */
package com.vellevik.live.publisher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class MediaWriterEventSource {
    /**
     * Native event-source handle, which MediaMuxer obtains through getNativeHandle.
     */
    public int mInstance;
    public ArrayList<OnMediaErrorListener> mMediaErrorListeners;
    public ArrayList<OnLiveStatusListener> mLiveStatusListeners;
    public EventHandler mHandler;
    public Object mUpdateListenerLock;

    public static final int WHAT_DROPFRAMES_EVENT = 1;
    public static final int WHAT_WRITEBYTES_EVENT = 2;
    public static final int WHAT_BUFFERSTATUS_EVENT = 3;
    public static final int WHAT_CONNECTION_STATUS = 4;
    public static final int WHAT_ERROR_EVENT = 5;

    public static final int LIVE_STATUS_CONNECTING = 1;
    public static final int LIVE_STATUS_CONNECTED = 2;


    public MediaWriterEventSource() {
        mLiveStatusListeners = new ArrayList();
        mMediaErrorListeners = new ArrayList();
        mUpdateListenerLock = new Object();
        // Uses the constructing thread's looper if it has one, otherwise the main looper.
        Looper looper = Looper.myLooper();

        if (looper == null) {
            looper = Looper.getMainLooper();
        }

        if (looper != null) {
            mHandler = new EventHandler(this, looper);
        }

        // The weak reference lets this object be collected while native code still holds the
        // reference; EventFromNative then drops the events.
        mInstance = _mediawriter_eventsource_create(new WeakReference<>(this));
    }

    public static void EventFromNative(Object ref, int what, int arg1, int arg2, Object obj) {
        if (ref == null) {
            return;
        }

        MediaWriterEventSource es = (MediaWriterEventSource) ((WeakReference) ref).get();

        if (es == null) {
            return;
        }

        if (es.mHandler != null) {
            Message m = es.mHandler.obtainMessage(what, arg1, arg2, obj);
            // dispatchMessage is called directly rather than posted, so listeners run
            // synchronously on the thread native code used, not on the looper's thread.
            es.mHandler.dispatchMessage(m);
        }
    }

    private void onMWEvent(Message msg) {
        synchronized (mUpdateListenerLock) {
            switch (msg.what) {
                case WHAT_DROPFRAMES_EVENT:
                    // Each loop iterates over a copy, so a listener can add or remove listeners
                    // during its callback (the lock is reentrant) without breaking the iteration.
                    for (OnLiveStatusListener l : new ArrayList<>(mLiveStatusListeners)) {
                        l.onDropPackets(msg.arg1, msg.arg2);
                    }
                    break;
                case WHAT_WRITEBYTES_EVENT:
                    for (OnLiveStatusListener l : new ArrayList<>(mLiveStatusListeners)) {
                        l.onWriteBytes(msg.arg1);
                    }
                    break;
                case WHAT_BUFFERSTATUS_EVENT:
                    for (OnLiveStatusListener l : new ArrayList<>(mLiveStatusListeners)) {
                        // arg2 packs two 16-bit fields, with the count in the high half and
                        // milliseconds in the low half; for example 0x000301F4 gives count 3 and
                        // 500 ms. The signed shift makes a negative arg2 yield a negative count.
                        l.onBufferStatus(msg.arg1, msg.arg2 >> 16, msg.arg2 & 0xffff);
                    }
                    break;
                case WHAT_CONNECTION_STATUS:
                    for (OnLiveStatusListener l : new ArrayList<>(mLiveStatusListeners)) {
                        l.onConnectionStatus(msg.arg1, msg.arg2, msg.obj != null ? String.valueOf(msg.obj) : null);
                    }
                    break;
                case WHAT_ERROR_EVENT:
                    for (OnMediaErrorListener l : new ArrayList<>(mMediaErrorListeners)) {
                        // A null obj arrives as the string "null".
                        l.onError(String.valueOf(msg.obj));
                    }
                    break;
            }
        }
    }

    public final void addLiveStatusListener(OnLiveStatusListener listener) {
        synchronized (mUpdateListenerLock) {
            // Duplicates are ignored, so each listener is called once per event.
            if (mLiveStatusListeners.contains(listener)) {
                return;
            }

            mLiveStatusListeners.add(listener);
        }
    }

    public final void addMediaErrorListener(OnMediaErrorListener listener) {
        synchronized (mUpdateListenerLock) {
            if (mMediaErrorListeners.contains(listener)) {
                return;
            }

            mMediaErrorListeners.add(listener);
        }
    }

    public final int getNativeHandle() {
        // Logs the handle in hex on every call.
        Log.d("callback", String.format("ms addr = 0x%x", mInstance));
        return mInstance;
    }

    public final void release() {
        synchronized (mUpdateListenerLock) {
            mLiveStatusListeners.clear();
            mMediaErrorListeners.clear();
        }

        // Listeners are cleared first, so events arriving during teardown reach no one.
        _mediawriter_eventsource_destroy(mInstance);
    }

    public final void removeLiveStatusListener(OnLiveStatusListener listener) {
        synchronized (mUpdateListenerLock) {
            if (mLiveStatusListeners.contains(listener)) {
                mLiveStatusListeners.remove(listener);
            }
        }
    }

    public final void removeMediaErrorListener(OnMediaErrorListener listener) {
        synchronized (mUpdateListenerLock) {
            if (mMediaErrorListeners.contains(listener)) {
                mMediaErrorListeners.remove(listener);
            }
        }
    }

    public native static int _mediawriter_eventsource_create(Object ref);

    public native static void _mediawriter_eventsource_destroy(int handle);

    public final class EventHandler extends Handler {
        public MediaWriterEventSource owner;
        public WeakReference<MediaWriterEventSource> sourceRef;

        public EventHandler(MediaWriterEventSource es, Looper loop) {
            super(loop);
            owner = MediaWriterEventSource.this;
            sourceRef = new WeakReference<>(es);
        }

        /**
         * Overriding dispatchMessage means handleMessage is never reached; events for a collected
         * source are dropped.
         */
        @Override
        public final void dispatchMessage(Message msg) {
            MediaWriterEventSource p = sourceRef.get();

            if (p != null) {
                p.onMWEvent(msg);
            }
        }
    }

    public interface OnMediaErrorListener {
        void onError(String errorNo);
    }

    public interface OnLiveStatusListener {
        void onDropPackets(int count, int bytes);
        void onWriteBytes(int bytes);
        void onBufferStatus(int status, int count, int ms);
        void onConnectionStatus(int status, int stateCode, String message);
    }
}
