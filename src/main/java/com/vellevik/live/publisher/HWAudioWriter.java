/*
 * Wraps a native audio file writer. The constructor creates a MediaWriterEventSource and passes
 * its native handle to the create call. The long handle that create returns is what every other
 * method sends to the static native functions. The methods map one to one onto open, metadata,
 * specific config, write with a presentation timestamp, close and destroy.
 */
package com.vellevik.live.publisher;

import java.nio.ByteBuffer;

public final class HWAudioWriter {
    public MediaWriterEventSource eventSource;
    public long handle;

    public HWAudioWriter() {
        this.eventSource = new MediaWriterEventSource();
        // The event source is built first because its handle is an argument to create.
        this.handle = _hwaudiowriter_create(eventSource.getNativeHandle());
    }

    private void close() {
        _hwaudiowriter_close(this.handle);
    }

    private void destroy() {
        _hwaudiowriter_destroy(this.handle);
    }

    private MediaWriterEventSource getEventSource() {
        return this.eventSource;
    }

    private void open(String filePath) {
        _hwaudiowriter_open(this.handle, filePath);
    }

    private void write(ByteBuffer buffer, long pts) {
        _hwaudiowriter_write(this.handle, buffer, pts);
    }

    private void writeMetaData(int sampleRate, int channelCount) {
        _hwaudiowriter_writeMetaData(this.handle, sampleRate, channelCount);
    }

    private void writeSpecificConfig(ByteBuffer specInfo, long size) {
        _hwaudiowriter_writeSpecificConfig(this.handle, specInfo, size);
    }

    public static native long _hwaudiowriter_create(int eventSourceHandle);

    public static native void _hwaudiowriter_open(long handle, String filePath);

    public static native void _hwaudiowriter_destroy(long handle);

    public static native void _hwaudiowriter_close(long handle);

    public static native void _hwaudiowriter_write(long handle, ByteBuffer data, long pts);

    public static native void _hwaudiowriter_writeMetaData(long handle, int sampleRate, int channelCount);

    public static native void _hwaudiowriter_writeSpecificConfig(long handle, ByteBuffer specInfo, long size);
}
