/*
 * Default RequestBodyFactory that turns files, buffers, byte arrays, forms and multipart builders
 * into the matching RequestBody subclass. File sources are wrapped in a FileChannelProvider, so
 * the channel is opened lazily on the body's first use rather than at creation. Buffer and array
 * sources are sliced so the body always starts at index 0.
 */
package com.jalnelix.android.lib.client.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class DefaultRequestBodyFactory implements RequestBodyFactory {
    @Override
    public final RequestBody create(final String mediaType, final RandomAccessFile file) {

        // The channel comes from the RandomAccessFile itself, so the body starts at the file's
        // current pointer. FileChannelRequestBody records that spot as its start.
        return new FileChannelRequestBody(mediaType, new FileChannelProvider() {
            @Override
            public FileChannel openChannel() throws IOException {
                return file.getChannel();
            }
        });

    }

    @Override
    public final RequestBody create(final String mediaType, final File file) {

        return new FileChannelRequestBody(mediaType, new FileChannelProvider() {
            @Override
            public FileChannel openChannel() throws IOException {
                return new FileInputStream(file).getChannel();
            }
        });

    }

    @Override
    public final RequestBody create(String mimeType, ByteBuffer buffer) {

        return new ByteBufferRequestBody(mimeType, buffer.slice());

    }

    @Override
    public final RequestBody create(String mimeType, byte[] data, int offset, int length) {

        // With offset 3 and length 5, wrap sets position 3 and limit 8; slice() then rebases this
        // to a 5-byte view at index 0 over the same array, so contentLength is 5.
        return new ByteBufferRequestBody(mimeType, ByteBuffer.wrap(data, offset, length).slice());

    }

    @Override
    public final RequestBody create(String mimeType, byte[] data) {

        return create(mimeType, data, 0, data.length);

    }

    @Override
    public RequestBody create(FormBody formBody) {
        return new FormRequestBody(formBody);
    }

    @Override
    public RequestBody create(MultipartBuilder multipartBuilder) {
        return new MultipartRequestBody(multipartBuilder);
    }
}
