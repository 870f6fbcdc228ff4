/*
 * Owns one native media file reader handle, created in the constructor, and forwards each call to
 * the matching native function with that handle. open takes a path and a play speed, the read
 * methods fill caller-supplied buffers, and each int or long result is passed back unchanged.
 */
package com.vellevik.live.publisher;

import java.nio.ByteBuffer;

public class MediaFileReader {

    /**
     * Handle from _mediafilereader_create, passed as the first argument of every native call.
     */
    public long nativeReader;

    public MediaFileReader() {
        nativeReader = _mediafilereader_create();
    }

    private void release() {
        _mediafilereader_release(nativeReader);
    }

    private void close() {
        _mediafilereader_close(nativeReader);
    }

    /**
     * Returns the native video frame value as a long, without reading it in Java.
     */
    private long getVideoFrameHandle() {
        return _mediafilereader_getVideoFrame(nativeReader);
    }

    private long getAudioFrameHandle() {
        return _mediafilereader_getAudioFrame(nativeReader);
    }

    /**
     * Returns the native open result unchanged.
     */
    private int open(String filePath, int playSpeed) {
        return _mediafilereader_open(nativeReader, filePath, playSpeed);
    }

    /**
     * The native side writes into audioBuffer, and its int result is returned as is.
     */
    private int readAudioBuffer(ByteBuffer audioBuffer) {
        return _mediafilereader_getAudioBuffer(nativeReader, audioBuffer);
    }

    private void setScaleSize(int width, int height) {
        _mediafilereader_setScaleSize(nativeReader, width, height);
    }

    /**
     * The native side writes into videoBuffer, and its int result is returned as is.
     */
    private int readVideoBuffer(ByteBuffer videoBuffer) {
        return _mediafilereader_getVideoBuffer(nativeReader, videoBuffer);
    }

    private native long _mediafilereader_create();

    private native void _mediafilereader_release(long handle);

    private native void _mediafilereader_close(long handle);

    private native int _mediafilereader_open(long handle, String filePath, int playSpeed);

    private native long _mediafilereader_getVideoFrame(long handle);

    private native long _mediafilereader_getAudioFrame(long handle);

    private native int _mediafilereader_getAudioBuffer(long handle, ByteBuffer audioBuffer);

    private native int _mediafilereader_getVideoBuffer(long handle, ByteBuffer videoBuffer);

    private native void _mediafilereader_setScaleSize(long handle, int width, int height);

}
