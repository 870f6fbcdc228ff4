package com.jalnelix.android.lib.client.core;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Builds request bodies from files, byte arrays, buffers or builders; each method returns a body
 * keyed by the property name.
 */
public interface RequestBodyFactory {
    /**
     * create request body.
     *
     * @param key  the key of property
     * @param file the file to be uploaded
     * @return {@link RequestBody}
     */
    RequestBody create(String key, File file);

    /**
     * create request body.
     *
     * @param key  the key of property
     * @param buff the buff to be uploaded
     * @return {@link RequestBody}
     */
    RequestBody create(String key, byte[] buff);

    /**
     * create request body.
     *
     * @param key       the key of property
     * @param buff      the buff to be uploaded
     * @param offset    the offset of buff to get start to upload data.
     * @param byteCount the bytes count to upload
     * @return {@link RequestBody}
     */
    RequestBody create(String key, byte[] buff, int offset, int byteCount);

    /**
     * create request body.
     *
     * @param formBodyBuilder the builder instance of {@link FormBody}.
     */
    RequestBody create(FormBody formBodyBuilder);

    /**
     * create request body.
     *
     * @param multipartBodyBuilder the builder instance of {@link MultipartBuilder}.
     */
    RequestBody create(MultipartBuilder multipartBodyBuilder);

    /**
     * Creates a body from the given buffer for the property key.
     */
    RequestBody create(String key, ByteBuffer buffer);

    /**
     * Creates a body from the given random access file for the property key.
     */
    RequestBody create(String key,RandomAccessFile randomAccessFile);
}
