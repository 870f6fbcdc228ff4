/*
 * Request body that streams a file through a FileChannel obtained lazily from a
 * FileChannelProvider. The first getChannel() call opens the channel and records its position.
 * Every later call moves the channel back to that position, so contentLength() and each writeTo()
 * cover the same bytes, from that start to the end of the file. writeTo copies in 4 KB chunks,
 * through a ProgressOutputStream when a listener is set.
 */
package com.jalnelix.android.lib.client.core;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;

import com.jalnelix.android.lib.client.core.progress.ProgressOutputStream;

final class FileChannelRequestBody extends RequestBody {

    private final String mediaType;
    private final FileChannelProvider channelProvider;
    private final Object lock = new Object();

    /**
     * volatile so the unlocked first null check in getChannel sees a fully opened channel.
     */
    private volatile FileChannel channel;
    /**
     * The position at first open. contentLength counts only the bytes from this position to the
     * end of the file.
     */
    private long position;

    public FileChannelRequestBody(String mediaType, FileChannelProvider channelProvider) {
        this.channelProvider = channelProvider;
        this.mediaType = mediaType;
    }

    @Override
    public long contentLength() throws IOException {
        FileChannel channel = getChannel();
        // A 1000-byte file first opened at position 100 reports 900.
        return channel.size() - position;
    }

    @Override
    public String contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {

        FileChannel channel = getChannel();

        ProgressOutputStream progressOutputStream = null;

        // 如果设置了progressListener 就处理progress逻辑
        if (mProgressListener != null) {
            progressOutputStream = new ProgressOutputStream(outputStream, mProgressListener, contentLength());
        }

        OutputStream finalOutputStream = progressOutputStream != null ? progressOutputStream : outputStream;

        WritableByteChannel writableByteChannel = Channels.newChannel(finalOutputStream);
        ByteBuffer byteBuffer = ByteBuffer.allocate(4096);

        // read returns -1 only at end of file. flip exposes the bytes just read, and clear makes
        // room for the next chunk.
        while (channel.read(byteBuffer) != -1) {
            byteBuffer.flip();
            writableByteChannel.write(byteBuffer);
            byteBuffer.clear();
        }

        finalOutputStream.flush();

    }

    private FileChannel getChannel() throws IOException {

        if (channel == null) {

            synchronized (lock) {

                if (channel == null) {

                    channel = channelProvider.openChannel();

                    // 初始化offset
                    position = channel.position();

                }

            }
        }

        // writeTo leaves the channel at end of file. This reset lets a later writeTo start again
        // from the recorded position instead of sending nothing.
        if (channel.position() != position) {
            // offset可能被重置，这里重置一下
            channel.position(position);
        }

        return channel;

    }

    @Override
    public void close() throws IOException {
        super.close();
        if (channel != null) {
            channel.close();
        }
    }

}
