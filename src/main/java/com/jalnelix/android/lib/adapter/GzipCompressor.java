package com.jalnelix.android.lib.adapter;

import com.jalnelix.android.lib.adaptee.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip compressor
 */
public final class GzipCompressor implements Compressor {

    @Override
    public byte[] compress(byte[] data) throws IOException {
        return gzip(data);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        // Buffer sized to the input length; data must not be null.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(data, 0, data.length);
            // finish writes the gzip trailer before toByteArray, so the returned bytes are
            // complete.
            gzip.finish();
            out.flush();
            return out.toByteArray();
        } finally {
            closeQuietly(out);
            closeQuietly(gzip);
        }
    }

}
