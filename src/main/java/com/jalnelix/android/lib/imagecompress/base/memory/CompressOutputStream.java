/*
 * Passes every write straight to the wrapped stream and keeps a running byte total, which size()
 * returns. reset zeroes the total and also empties the target. It does this directly for a
 * ByteArrayOutputStream. Otherwise it uses reflection to call a no-argument reset declared on the
 * stream's own class, and fails with IllegalStateException if that call cannot be made.
 */
package com.jalnelix.android.lib.imagecompress.base.memory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;

/**
 * 输出流扩展，支持记录输出大小
 */
public class CompressOutputStream extends OutputStream {

    protected long size;
    protected OutputStream out;

    public CompressOutputStream(OutputStream out) {
        if (out == null) {
            throw new IllegalArgumentException("Delegate output stream should not be null");
        }
        this.out = out;
    }

    @Override
    public void write(int byteVal) throws IOException {
        // The count grows only after the delegate write returns, so a write that throws is not
        // counted.
        out.write(byteVal);
        synchronized (this) {
            size++;
        }
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        out.write(buffer);
        synchronized (this) {
            size = size + buffer.length;
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        out.write(buffer, offset, count);
        synchronized (this) {
            size = size + count;
        }
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    public synchronized long size() {
        return size;
    }

    public synchronized void reset(){
        size = 0;
        if (out instanceof ByteArrayOutputStream) {
            ((ByteArrayOutputStream) out).reset();
        } else {
            // use reflect invoke reset method
            try {
                // getDeclaredMethod searches only the concrete class, not methods inherited from
                // its superclasses.
                Method reset = out.getClass().getDeclaredMethod("reset");
                reset.invoke(out);
            } catch (Exception e) {
                throw new IllegalStateException("reset only support byte array output stream");
            }
        }
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
