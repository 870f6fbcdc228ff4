/*
 * Decompresses a whole GZIP byte array in memory: decompress hands off to gunzip, which copies the
 * inflated stream through a 2048-byte buffer into a byte array and closes both streams in finally,
 * where close errors are printed rather than thrown.
 */
package com.jalnelix.android.lib.adapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import com.jalnelix.android.lib.adaptee.Decompressor;

public final class GzipDecoder implements Decompressor {

    @Override
    public byte[] decompress(byte[] data) throws IOException {
        return gunzip(data);
    }

    private static void closeQuietly(Closeable closeable) {
        if (null == closeable) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = null;
        GZIPInputStream gzip = null;
        try {
            // The constructor reads the GZIP header at once, so input that is not GZIP fails here
            // with an IOException, and a null array with NullPointerException.
            gzip = new GZIPInputStream(new ByteArrayInputStream(data));
            byteArrayOutputStream = new ByteArrayOutputStream(data.length);
            byte[] buffer = new byte[2048];
            int read = 0;
            while (-1 != (read = gzip.read(buffer))) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
            return byteArrayOutputStream.toByteArray();
        } finally {
            closeQuietly(byteArrayOutputStream);
            closeQuietly(gzip);
        }
    }

}
