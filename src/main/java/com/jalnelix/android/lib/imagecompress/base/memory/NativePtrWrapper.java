/*
 * After close, both getters report 0. close takes effect only once: the first call marks the
 * wrapper closed under its lock and, for the malloc type, releases the pointer through
 * NativeLib.free. Later calls return at once.
 */
package com.jalnelix.android.lib.imagecompress.base.memory;

import com.jalnelix.android.lib.imagecompress.base.NativeLib;

import java.io.Closeable;

/**
 * 包装 JNI 中得到的 Native Ptr，封装其内存分配形式和大小，使用 close 处理内存回收
 */
public class NativePtrWrapper implements Closeable {

    /**
     * Only this alloc type is freed on close; a pointer of any other type is just set to 0.
     */
    public static final int ALLOC_TYPE_MALLOC = 1;

    private long nativePtr;
    private long size;
    private boolean isClosed = false;
    private int allocType;

    public NativePtrWrapper(long nativePtr, long size, int allocType) {
        this.nativePtr = nativePtr;
        this.size = size;
        this.allocType = allocType;
    }

    public long getNativePtr() {
        synchronized (this) {
            if (isClosed) {
                return 0;
            }
        }
        return nativePtr;
    }

    public long getSize() {
        synchronized (this) {
            if (isClosed) {
                return 0;
            }
        }
        return size;
    }

    public synchronized boolean isClosed() {
        return isClosed;
    }

    @Override
    public void close() {
        // The flag is set under the lock, so among concurrent close calls only one proceeds to the
        // free.
        synchronized (this) {
            if (isClosed) {
                return;
            }
            isClosed = true;
        }
        if (nativePtr != 0) {
            if (allocType == ALLOC_TYPE_MALLOC) {
                NativeLib.free(nativePtr);
            }
            nativePtr = 0;
        }
    }
}
