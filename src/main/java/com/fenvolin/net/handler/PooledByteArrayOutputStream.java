/*
 * A ByteArrayOutputStream whose backing array is taken from and returned to a ByteArrayPool.
 * Writes grow the array through the pool before the superclass writes, and close hands the array
 * back.
 */
package com.fenvolin.net.handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class PooledByteArrayOutputStream extends ByteArrayOutputStream {

    private final ByteArrayPool pool;
    
    public PooledByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        buf = pool.acquire(Math.max(size, 256)); 
    }
    
    @Override
    public void close() throws IOException {
        pool.release(buf);
        buf = null;
        super.close();
    }
    
    @Override
    public void finalize() {
        // After close, buf is null and release ignores null, so this adds nothing then.
        pool.release(buf);
    }
    
    private void ensureCapacity(int minCapacity) {
        if (count + minCapacity <= buf.length) {
            return;
        } 
        // Doubles the needed size: 300 bytes held plus 100 needed asks the pool for 800. The old
        // array is released only after its content is copied.
        byte[] newbuf = pool.acquire((count + minCapacity) * 2);
        System.arraycopy(buf, 0, newbuf, 0, count);
        pool.release(buf);
        buf = newbuf;
    }
    
    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }
    
    @Override
    public synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }
}
