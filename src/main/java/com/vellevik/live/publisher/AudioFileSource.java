/*
 * Feeds a list of audio files into a SimpleAudioMixer as one mixer source, while a native reader
 * does the file reading. start creates the native instance, starts reading the path list with the
 * loop count, and registers with the mixer. stop ends reading, destroys the instance and
 * unregisters, so start must come first. Pause, resume, enable and volume act on the mixer entry,
 * the native reader, or both. Buffers go to the mixer under mAudioId, and play events pass through
 * a Handler's looper before reaching the listener.
 */
package com.vellevik.live.publisher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class AudioFileSource extends MediaSource {

    public ArrayList<String> mFilePathList;
    public SimpleAudioMixer mAudioMixer;
    /**
     * Native instance id, set by start; it is 0 until then, and setLoop uses it as it stands.
     */
    public long mInstance;
    public int mLoop = 1;
    public OnAudioPlayEventListener mPlayEventListener;
    public PlayEventHandler mHandler;


    public AudioFileSource(SimpleAudioMixer mixer, ArrayList<String> list, int loop) {
        super(null);
        mAudioMixer = mixer;
        mFilePathList = list;
        mLoop = loop;
        // A loop count of 0 becomes Integer.MAX_VALUE, the same count that setLoop(true) passes.
        if (mLoop == 0) {
            mLoop = Integer.MAX_VALUE;
        }

        // The main looper is tried first, then the calling thread's looper; with neither, mHandler
        // stays null.
        Looper looper;
        if ((looper = Looper.getMainLooper()) != null) {
            mHandler = new PlayEventHandler(this, looper);
        } else if ((looper = Looper.myLooper()) != null) {
            mHandler = new PlayEventHandler(this, looper);
        } else {
            mHandler = null;
        }
    }

    private void nativeOutBufferCallback(ByteBuffer data) {
        mAudioMixer.pushOutBuffer(mAudioId, data);
    }

    private void nativeFrameCallback(ByteBuffer data) {
        mAudioMixer.pushFrame(mAudioId, data);
    }

    /**
     * Events are dropped while no listener is set. The handler checks again on delivery, because
     * the listener can change in between.
     */
    private void playEventFromNative(int message, int arg1, int arg2, Object obj) {
        if (mPlayEventListener == null) {
            return;
        }
        Message m = mHandler.obtainMessage(message, arg1, arg2, obj);
        mHandler.sendMessage(m);
    }

    public class PlayEventHandler extends Handler {
        public AudioFileSource source;

        public PlayEventHandler(AudioFileSource source, Looper looper) {
            super(looper);
            this.source = source;
        }

        @Override
        public final void handleMessage(Message msg) {
            OnAudioPlayEventListener listener = source.mPlayEventListener;
            if (listener == null) {
                return;
            }
            // Only the two WHAT_ codes are handled, and any other message is ignored. Progress
            // arrives in arg1 and the item path in obj.
            switch (msg.what) {
                case WHAT_CURRENT_PLAY_PROGRESS:
                    listener.currentProgress(msg.arg1);
                    break;

                case WHAT_CURRENT_PLAY_ITEM:
                    listener.currentPlayItem(String.valueOf(msg.obj));
                    break;
            }
        }
    }

    @Override
    public int getAudioType() {
        return 2;
    }

    @Override
    public boolean hasAudioStream() {
        return true;
    }

    /**
     * This source is audio only, so drawPreview does nothing and drawFrame always returns 0.
     */
    @Override
    public void drawPreview(FloatBuffer pVerBuf, ShortBuffer pIndBuf, FloatBuffer pTexBuf) {
    }

    @Override
    public void enableAudioStream(boolean isEnable) {
        mAudioMixer.setEnabled(mAudioId, isEnable);
        _audiofilesource_enable(mInstance, isEnable);
    }

    @Override
    public void start() {
        mInstance = _audiofilesource_create();
        _audiofilesource_startReading(mInstance, mFilePathList, mLoop);
        // Registered with type 2, the same value that getAudioType returns.
        mAudioMixer.addSource(2, mAudioId);
    }

    @Override
    public void stop() {
        // Reading stops before the native instance is destroyed, and the mixer entry is removed
        // last.
        _audiofilesource_stopReading(mInstance);
        _audiofilesource_destroy(mInstance);
        mAudioMixer.removeSource(mAudioId);
    }

    @Override
    public void pause() {
        _audiofilesource_pauseReading(mInstance);
        mAudioMixer.setEnabled(mAudioId, false);
    }

    @Override
    public void resume() {
        // Resume reverses pause: the mixer entry is enabled before native reading restarts.
        mAudioMixer.setEnabled(mAudioId, true);
        _audiofilesource_resumeReading(mInstance);
    }

    @Override
    public void setVolume(float v) {
        mAudioMixer.setVolume(mAudioId, v);
    }

    @Override
    public int drawFrame(int drawBackTex, int frameBuffer, int texWidth, int texHeight, int program, FloatBuffer verticesBuffer, ShortBuffer indicesBuffer, FloatBuffer textureBuffer) {
        return 0;
    }

    public void setLoop(boolean loop) {
        // Only the native loop count changes. mLoop keeps the constructor's value, which a later
        // start passes again.
        _audiofilesource_setLoop(mInstance, loop ? Integer.MAX_VALUE : 1);
    }

    private native long _audiofilesource_create();

    private native void _audiofilesource_startReading(long id, ArrayList<String> list, int loop);

    private native void _audiofilesource_stopReading(long id);

    private native void _audiofilesource_pauseReading(long id);

    private native void _audiofilesource_resumeReading(long id);

    private native void _audiofilesource_enable(long id, boolean enable);

    private native void _audiofilesource_setLoop(long id, int loop);

    private native void _audiofilesource_destroy(long id);

    public void setPlayEventListener(OnAudioPlayEventListener listener) {
        mPlayEventListener = listener;
    }

    public static final int WHAT_CURRENT_PLAY_ITEM = 65537;
    public static final int WHAT_CURRENT_PLAY_PROGRESS = 65538;

    public interface OnAudioPlayEventListener {

        void currentProgress(int position);

        void currentPlayItem(String path);
    }

}
