/*
 * Thin wrapper over a native muxer. Each method forwards its arguments to the native object
 * identified by nativeHandle. Passing a MediaWriterEventSource links the muxer to that source's
 * native handle so writer events can reach its listeners. release destroys the native object but
 * leaves nativeHandle set.
 */
package com.vellevik.live.publisher;

import java.nio.ByteBuffer;

public class MediaMuxer {
    public long nativeHandle;

    public MediaMuxer(MediaWriterEventSource es) {
        // 0 stands for no event source.
        nativeHandle = _mediamuxer_create(es != null ? es.getNativeHandle() : 0);
    }

    public final void release() {
        _mediamuxer_destroy(nativeHandle);
    }

    public final void configureAudio(int bitRate, int khz, int channelCount, int bitWidth) {
        // Only channelCount and bitWidth come from the caller; the native call receives 44100 and
        // 1 in its first two slots.
        _mediamuxer_addAudioStream(nativeHandle, 44100, 1, channelCount, bitWidth);
    }

    public final void open(String url, int type, int duration) {
        _mediamuxer_open(nativeHandle, url, type, duration);
    }

    public final void close() {
        _mediamuxer_close(nativeHandle);
    }

    /**
     * Forwards the audio and video enable flags to the native muxer.
     */
    public final void setType(boolean enableAudio, boolean enableVideo) {
        _mediamuxer_setType(nativeHandle, enableAudio, enableVideo);
    }

    public final void configureVideo(int width, int height, int minBitRate, int maxBitRate) {
        _mediamuxer_addVideoStream(nativeHandle, width, height, minBitRate, maxBitRate);
    }

    /**
     * keyFrame is handed to the native muxer with the packet; info and both buffers are forwarded
     * untouched.
     */
    public final void writeVideoData(java.nio.ByteBuffer buffer, long info, boolean keyFrame, java.nio.ByteBuffer buffer2) {
        _mediamuxer_addVideoData(nativeHandle, buffer, info, keyFrame, buffer2);
    }

    public final void writeAudioData(java.nio.ByteBuffer buffer, long info, java.nio.ByteBuffer buffer2) {
        _mediamuxer_addAudioData(nativeHandle, buffer, info, buffer2);
    }

    private native long _mediamuxer_create(int p);

    private native void _mediamuxer_addAudioStream(long handle, int format, int p1, int p2, int p3);

    private native void _mediamuxer_setType(long handle, boolean audio, boolean video);

    private native void _mediamuxer_addVideoStream(long handle, int width, int height, int p3, int p4);

    private native void _mediamuxer_open(long handle, String path, int p2, int p3);

    private native void _mediamuxer_close(long handle);

    private native void _mediamuxer_addAudioData(long handle, java.nio.ByteBuffer buffer, long info, java.nio.ByteBuffer buffer2);

    private native void _mediamuxer_addVideoData(long handle, java.nio.ByteBuffer buffer, long info, boolean keyFrame, java.nio.ByteBuffer buffer2);

    private native void _mediamuxer_destroy(long handle);
}
