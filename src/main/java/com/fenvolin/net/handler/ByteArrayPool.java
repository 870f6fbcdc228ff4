/*
 * Recycles byte arrays to cut allocations, holding at most maxSize bytes in total. Released
 * buffers go into two lists, one in release order for eviction and one sorted by length for
 * lookup, while currentSize tracks their summed lengths. Every change updates both lists under the
 * object's lock. acquire hands out the smallest pooled buffer at least the requested size, or else
 * a new array.
 */
package com.fenvolin.net.handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

class ByteArrayPool {
    
    private List<byte[]> lruList = new LinkedList<byte[]>();
    private List<byte[]> sizeSortedList = new ArrayList<byte[]>(64);
    private int currentSize = 0;
    private final int maxSize;
    
    protected static final Comparator<byte[]> SIZE_COMPARATOR = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] lhs, byte[] rhs) {
            return lhs.length - rhs.length;
        }
    };
    
    public ByteArrayPool(int maxSize) {
        this.maxSize = maxSize;
    }
    
    public synchronized byte[] acquire(int size) {
        for(int i = 0; i < sizeSortedList.size(); i++) {
            byte[] buffer = sizeSortedList.get(i);
            if (buffer.length >= size) {
                currentSize -= buffer.length;
                sizeSortedList.remove(i);
                lruList.remove(buffer);
                return buffer;
            }
        }
        return new byte[size];
    }
    
    public synchronized void release(byte[] buffer) {
        // Buffers longer than maxSize are dropped, since they could never fit.
        if(buffer == null ||buffer.length > maxSize) {
            return ;
        }
        lruList.add(buffer);
        int pos = Collections.binarySearch(sizeSortedList, buffer, SIZE_COMPARATOR);
        if (pos < 0) {
            pos = -pos - 1;
        }
        sizeSortedList.add(pos, buffer);
        currentSize += buffer.length;
        trim();
    }
    
    private synchronized void trim() {
        // Evicts the oldest released buffers first until the total fits again.
        while (currentSize > maxSize) {
            byte[] buffer = lruList.remove(0);
            sizeSortedList.remove(buffer);
            currentSize -= buffer.length;
        }
    }
}
