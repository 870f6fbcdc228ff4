/*
 * Wraps a native demuxer that reads a media file and reports events back to Java. The constructor
 * stores the listener, then creates the native side with a DemuxerListenerProxy. The proxy
 * forwards open, seek, frame, key-frame and end events to whatever listener is set at call time,
 * and drops them when it is null. The other methods pass the handle to the native calls, and the
 * read methods return the native result as a long.
 */
package com.vellevik.live.publisher;

import java.nio.ByteBuffer;

public class FFDemuxer {
    public long handle;
    public FFDemuxerListener listener;

    public interface FFDemuxerListener {
        void onSeek(long position);

        void onOpen(String path);

        void onFrame(String path, int frameType, int flag, int streamId, ByteBuffer data);

        void onKeyFrame(String path, int frameType, int flag, int streamId, ByteBuffer data, boolean buffering);

        void onEnd();
    }

    public FFDemuxer(FFDemuxerListener listener) {
        this.listener = listener;
        // The listener field is assigned before this call, so events raised during creation
        // already reach it.
        this.handle = _ffdemuxer_create(new DemuxerListenerProxy());
    }

    public final void open(String filePath) {
        _ffdemuxer_open(handle, filePath);
    }

    /**
     * close and destroy take the same handle, and the handle field keeps its value after either
     * call.
     */
    public final void close() {
        _ffdemuxer_close(handle);
    }

    public final void destroy() {
        _ffdemuxer_destroy(handle);
    }

    /**
     * Reads into the caller's buffer; the Java side returns the native result unchecked.
     */
    public final long readVideoData(ByteBuffer buffer) {
        return _ffdemuxer_readVideoData(handle, buffer);
    }

    private long readAudioData(ByteBuffer buffer) {
        return _ffdemuxer_readAudioData(handle, buffer);
    }

    public final long readAudioFrame(ByteBuffer buffer) {
        return _ffdemuxer_readAudioFrame(handle, buffer);
    }

    private void pause() {
        _ffdemuxer_pause(handle);
    }

    private void resume() {
        _ffdemuxer_resume(handle);
    }

    private void seek(long pos) {
        _ffdemuxer_seek(handle, pos);
    }

    /**
     * Reads demuxer.listener on every event instead of keeping a copy, so replacing the listener
     * field redirects later events. Each method returns early when no listener is set.
     */
    public final class DemuxerListenerProxy implements FFDemuxerListener {
        public FFDemuxer demuxer;

        public DemuxerListenerProxy() {
            demuxer = FFDemuxer.this;
        }

        @Override
        public void onOpen(String filePath) {
            if (demuxer.listener == null) return;
            demuxer.listener.onOpen(filePath);
        }

        @Override
        public void onSeek(long position) {
            if (demuxer.listener == null) return;
            demuxer.listener.onSeek(position);
        }

        @Override
        public void onFrame(String path, int frameType, int flag, int streamId, ByteBuffer data) {
            if (demuxer.listener == null) return;
            demuxer.listener.onFrame(path, frameType, flag, streamId, data);
        }

        @Override
        public void onKeyFrame(String path, int frameType, int flag, int streamId, ByteBuffer data, boolean buffering) {
            if (demuxer.listener == null) return;
            demuxer.listener.onKeyFrame(path, frameType, flag, streamId, data, buffering);
        }

        @Override
        public void onEnd() {
            if (demuxer.listener == null) return;
            demuxer.listener.onEnd();
        }
    }

    private native long _ffdemuxer_create(FFDemuxerListener eventSourceHandle);

    private native void _ffdemuxer_open(long handle, String filePath);

    private native void _ffdemuxer_close(long handle);

    private native void _ffdemuxer_destroy(long handle);

    private native long _ffdemuxer_readVideoData(long handle, ByteBuffer data);

    private native long _ffdemuxer_readAudioData(long handle, ByteBuffer data);

    private native long _ffdemuxer_readAudioFrame(long handle, ByteBuffer data);

    private native void _ffdemuxer_pause(long handle);

    private native void _ffdemuxer_resume(long handle);

    private native void _ffdemuxer_seek(long handle, long pos);
}
