/*
 * Request body that sends the bytes of one ByteBuffer, from its position up to its limit, under a
 * caller-chosen media type. writeTo wraps the target in a ProgressOutputStream sized by
 * contentLength() when a listener is set, pushes the buffer through a channel and flushes. It then
 * rewinds the buffer so the same body can be written again.
 */
package com.jalnelix.android.lib.client.core;

import com.jalnelix.android.lib.client.core.progress.ProgressOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;

final class ByteBufferRequestBody extends RequestBody {

    private final ByteBuffer buffer;
    private final String mediaType;

    ByteBufferRequestBody(String mediaType, ByteBuffer buffer) {

        this.buffer = buffer;
        this.mediaType = mediaType;

    }

    @Override
    public long contentLength() throws IOException {
        // Uses limit, not remaining. DefaultRequestBodyFactory passes slices that start at
        // position 0, so the two match: a 40-byte slice reports 40.
        return buffer.limit();
    }

    @Override
    public String contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {

        ProgressOutputStream progressOutputStream = null;

        if (mProgressListener != null) {
            progressOutputStream = new ProgressOutputStream(outputStream, mProgressListener, contentLength());
        }

        OutputStream finalOutputStream = progressOutputStream != null ? progressOutputStream : outputStream;

        Channels.newChannel(finalOutputStream).write(buffer);

        finalOutputStream.flush();

        // 重设byteBuffer的读指针为0
        buffer.rewind();

    }

    @Override
    public void close() throws IOException {

        super.close();

        // clear() resets position to 0 and limit to capacity, so contentLength() afterwards
        // reports the capacity.
        if (buffer != null) {

            // 清空缓存的数据
            buffer.clear();

        }

    }


}
