/*
 * Wraps a native audio resampler through a handle that is created when the object is built.
 * initialize configures it. convert reads from one buffer into another and returns the native
 * result. release passes the handle to the native release call, and the handle field keeps its
 * value afterwards.
 */
package com.vellevik.live.publisher;

import java.nio.ByteBuffer;

public class AudioResampler {
    public long handle = _audioresampler_create();

    public final void release() {
        _audioresampler_release(handle);
    }

    public final int initialize(int inChannelCount, int inFormat, int inSampleRate, int outChannelCount, int outSampleRate, int outFormat) {
        return _audioresampler_initialize(handle, inChannelCount, 1, inSampleRate, 44100, 1, 2);
    }

    public final int convert(ByteBuffer data, ByteBuffer outData) {
        return _audioresampler_convert(handle, data, outData);
    }

    private native long _audioresampler_create();

    private native void _audioresampler_release(long handle);

    private native int _audioresampler_initialize(long handle,
                                                  int inChannelCount, int outChannelCount, int inSampleRate, int outSampleRate, int inFormat, int outFormat);

    private native int _audioresampler_convert(long handle, ByteBuffer srcBuf, ByteBuffer dstBuf);
}
