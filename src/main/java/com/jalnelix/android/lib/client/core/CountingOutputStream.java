/*
 * Output stream that stores nothing and only adds up how many bytes are written to it.
 * FormRequestBody and MultipartRequestBody write through it to measure their length before
 * sending.
 */
package com.jalnelix.android.lib.client.core;

import java.io.IOException;
import java.io.OutputStream;

class CountingOutputStream extends OutputStream {

    private long count = 0;

    @Override
    public void write(int oneByte) throws IOException {
        count += 1;
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        count += buffer.length;
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        count += length;
    }

    public long getCount() {
        return count;
    }
}
