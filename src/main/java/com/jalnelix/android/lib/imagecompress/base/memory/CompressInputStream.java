/*
 * Counts the bytes consumed from the wrapped stream through reads and skips. mark stores the
 * current count next to the delegate's own mark. reset rewinds the count to that stored value, but
 * first keeps the highest count reached, so getReadSize reports the furthest position ever read
 * rather than the current one. Mark support, availability and closing all come straight from the
 * delegate.
 */
package com.jalnelix.android.lib.imagecompress.base.memory;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 封装 InputStream，支持 InputStream 计数，以及 mark 操作
 */
public class CompressInputStream extends InputStream {

    private final InputStream delegate;
    private AtomicLong readSize;
    private long markPosition;
    /**
     * The peak readSize seen at any reset, so bytes read past a mark still count after rewinding.
     */
    private AtomicLong resetMaxSize;

    public CompressInputStream(InputStream in) {
        this.delegate = in;
        this.readSize = new AtomicLong(0);
        this.resetMaxSize = new AtomicLong(0);
    }

    @Override
    public long skip(long n) throws IOException {
        long skipSize = delegate.skip(n);
        // Adds what the delegate actually skipped, which may be less than n.
        readSize.addAndGet(skipSize);
        return skipSize;
    }

    @Override
    public int available() throws IOException {
        return delegate.available();
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }

    @Override
    public synchronized void mark(int readlimit) {
        markPosition = readSize.get();
        delegate.mark(readlimit);
    }

    @Override
    public synchronized void reset() throws IOException {
        delegate.reset();
        // The delegate resets first; if it throws, both counters stay unchanged.
        resetMaxSize.set(Math.max(resetMaxSize.get(), readSize.get()));
        readSize.set(markPosition);
    }

    @Override
    public boolean markSupported() {
        return delegate.markSupported();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        int readNum = delegate.read(buffer);
        // End of stream (-1) and zero-length reads leave the count untouched.
        if (readNum > 0) {
            readSize.addAndGet(readNum);
        }
        return readNum;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int readNum = delegate.read(buffer, byteOffset, byteCount);
        if (readNum > 0) {
            readSize.addAndGet(readNum);
        }
        return readNum;
    }

    @Override
    public int read() throws IOException {
        int readNum = delegate.read();
        if (readNum != -1) {
            readSize.addAndGet(1);
        }
        return readNum;
    }

    public long getReadSize() {
        // Example: read 100, mark, read 50, reset, read 20. readSize is now 120 and resetMaxSize
        // is 150, so 150 is returned.
        return Math.max(resetMaxSize.get(), readSize.get());
    }
}
