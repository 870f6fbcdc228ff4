/*
 * Keeps a running total of reserved bytes against one fixed ceiling shared by all callers. alloc
 * succeeds when the total plus the request stays strictly below the ceiling, or when nothing is
 * reserved yet. Otherwise it returns false, or, with block set, waits on the lock until free wakes
 * it and then tries again. Each successful alloc needs a matching free of the same size to give
 * its share back.
 */
package com.jalnelix.android.lib.imagecompress.base.memory;

import com.jalnelix.android.lib.imagecompress.base.LogUtils;

/**
 * 内存分配管理，由于该内存管理设计原因，会导致单次分配就超过上限的请求一直阻塞，但又确实需要处理，这里为了
 * 简便进行了特判，如果没有已分配内存，且该次分配大于上限，也会允许分配
 */
public class MemoryAllocManager {

    private long usedSize;
    private final Object lock = new Object();
    private final long maxSize;

    public MemoryAllocManager(long maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("max size must large than zero");
        }
        this.maxSize = maxSize;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public boolean alloc(long size, boolean block) {
        do {
            boolean allocResult;
            synchronized (lock) {
                // Example with maxSize 100: used 60 plus 40 is 100, which is not below the
                // ceiling, so the request is refused. With used at 0, a request of 150 is still
                // granted.
                if (usedSize + size < maxSize || usedSize == 0) {
                    if (usedSize == 0 && size >= maxSize) {
                        LogUtils.w("Alloc a big size: %d; used: %d", size, usedSize);
                    } else {
                        LogUtils.i("Alloc size: %d; used: %d;", size, usedSize);
                    }
                    usedSize += size;
                    allocResult = true;
                } else {
                    LogUtils.i("Can not alloc size %d; used: %d", size, usedSize);
                    allocResult = false;
                }
            }

            if (allocResult) {
                synchronized (lock) {
                    lock.notify();
                }
                return true;
            } else {
                if (block) {
                    synchronized (lock) {
                        try {
                            // The used size is checked again under lock before waiting, so a
                            // notify sent after the first check is not missed.
                            if (usedSize + size < maxSize || usedSize == 0) {
                                continue;
                            }
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // Interruption while waiting gives up without reserving anything.
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            }
        } while (true);
    }

    public void free(long size) {
        synchronized (lock) {
            LogUtils.i("free size: %d; preUsed: %d", size, usedSize);
            usedSize -= size;
            // Freeing more than is reserved clamps the total at zero instead of letting it go
            // negative.
            usedSize = usedSize < 0 ? 0 : usedSize;
        }
        synchronized (lock) {
            // notifyAll lets every blocked alloc recheck, since one freed amount may satisfy
            // several smaller requests.
            lock.notifyAll();
        }
    }
}
