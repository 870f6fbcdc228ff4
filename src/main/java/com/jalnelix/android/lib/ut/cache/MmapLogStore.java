/*
 * Keeps log packets in a memory-mapped file of 3000-byte chunks. The file goes in app-internal
 * storage when that has room, and otherwise in external app storage. A queue of free offsets is
 * rebuilt by scanning the mapping for 3000-byte runs of zeros, and writeChunk takes an offset from
 * it. When none is left, the file grows in 3 MiB steps while it is under 10 MiB. releaseChunk
 * zeroes a chunk so that a later scan finds it again. Reads go through per-thread read-only views
 * and LogPacket.readPacket; until a mapFile succeeds, readChunks returns null.
 */
package com.jalnelix.android.lib.ut.cache;

import android.util.Pair;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.util.DebugLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MmapLogStore {

    /**
     * Replaced by each successful mapFile; a mapping attempt that throws leaves the previous value
     * here.
     */
    private MappedByteBuffer mappedBuffer;

    private static volatile MmapLogStore instance;
    /**
     * Recreated by each mapFile. Each thread gets its own view and position, so concurrent reads
     * do not move each other's cursor.
     */
    private static ThreadLocal<ByteBuffer> readBuffer;
    /**
     * Emptied and refilled by rebuildFreeList; chunks freed by releaseChunk or zeroAll only appear
     * here after the next rebuild.
     */
    private ConcurrentLinkedQueue<Integer> freeChunks;

    private MmapLogStore() {
        freeChunks = new ConcurrentLinkedQueue<>();
    }

    public static MmapLogStore getInstance() {
        if (instance == null) {
            synchronized (MmapLogStore.class) {
                if (instance == null) {
                    instance = new MmapLogStore();
                }
            }
        }
        return instance;
    }

    /**
     * Looks in internal storage first, then external, and returns null when neither file exists.
     * Any error while resolving the external directory also yields null.
     */
    public synchronized File getLogFile() {
        File file = new File(WDUT.getApplication().getFilesDir().getParentFile(),
                "ut_mmap" + File.separator + "ut_log");
        if (file.exists()) {
            return file;
        }
        try {
            file = new File(WDUT.getApplication().getExternalFilesDir(null)
                            .getParentFile(),
                    "ut_mmap" + File.separator + "ut_log");
            if (file.exists()) {
                return file;
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Internal storage is used when its free bytes exceed size, otherwise external, otherwise the
     * call returns false. Mapping READ_WRITE past the file's length grows the file to size.
     * Exceptions are printed and swallowed; if a mapping already existed the method goes on,
     * rescans it and returns true.
     */
    public synchronized boolean mapFile(long size) {
        try {
            File file = null;
            long internalAvailable = StorageUtils.getInternalAvailableBytes();
            if (internalAvailable > size) {
                file = new File(
                        WDUT.getApplication().getFilesDir().getParentFile(),
                        "ut_mmap" + File.separator + "ut_log"
                );
            } else {
                long externalAvailable = StorageUtils.getExternalAvailableBytes();
                if (externalAvailable > size) {
                    file = new File(
                            WDUT.getApplication().getExternalFilesDir(null).getParentFile(),
                            "ut_mmap" + File.separator + "ut_log"
                    );
                }
            }

            if (file == null) {
                return false;
            }

            if (size <= 0) {
                return false;
            }

            File fileParent = file.getParentFile();
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }

            FileChannel channel = new RandomAccessFile(file, "rw").getChannel();
            mappedBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, size);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (mappedBuffer == null) {
            return false;
        }

        // A new ThreadLocal makes each thread create a fresh read-only view of the current
        // mapping, rather than keep a view of the replaced one.
        readBuffer = new ThreadLocal<ByteBuffer>() {

            @Override
            protected ByteBuffer initialValue() {
                return createReadBuffer();
            }

            protected ByteBuffer createReadBuffer() {
                if (mappedBuffer == null) return null;
                return mappedBuffer.asReadOnlyBuffer();
            }
        };

        // The scan runs after every mapping, so zeroed chunks in an existing file are found after
        // a restart or a growth step.
        rebuildFreeList();

        Map<String, Object> args = new HashMap<>();
        args.put("x-origin", "WindTrack");
        // Reports the free chunk count after mapping, through the tracking API.
        WDUT.trackEvent(
                new UTEventInfo.Builder()
                        .setEventId(6009)
                        .setArg1(String.valueOf(freeChunks.size()))
                        .setArgs(args)
                        .build()
        );

        return true;
    }

    public synchronized void unmap() {
        StorageUtils.unmapBuffer(mappedBuffer);
    }

    /**
     * 写入一个数据块，返回写入位置；-1 表示不可用或没有空闲块，-2 表示数据长度不对
     */
    public synchronized int writeChunk(byte[] data, ExpandCallback expandCallback) {
        // The ready state comes from MmapLogEntryStore, not from this class's own mapping.
        boolean available = MmapLogEntryStore.getInstance().isReady();
        if (!available) {
            return -1;
        }

        if (data == null || data.length != 3000) {
            return -2;
        }

        DebugLog.e("MMAP Available Chunk Count => " + freeChunks.size());
        // Tries the queue, then one rescan, then one growth step followed by a rescan; -1 is
        // returned only when all three give nothing.
        Integer position = freeChunks.poll();
        if (position == null) {
            rebuildFreeList();
            position = freeChunks.poll();
        }

        if (position == null) {
            Pair<Boolean, Long> expandResult = expandFile();
            boolean res = expandResult.first;
            if (expandCallback != null) {
                // The callback gets the growth result and the size before growth, even when growth
                // was refused.
                expandCallback.onExpand(res, expandResult.second);
            }
            if (res) {
                rebuildFreeList();
                position = freeChunks.poll();
            }
        }

        if (position == null) {
            return -1;
        }

        // Writes the chunk offset into bytes 6 to 9, the packet's flag field, and changes the
        // caller's array. LogPacket.readFlag then returns where a chunk is stored; offset 6000 is
        // written as 00 00 17 70.
        byte[] positionBytes = StorageUtils.intToBytes(position);
        for (int i = 0; i < positionBytes.length; ++i) {
            data[i + 6] = positionBytes[i];
        }

        writeBytes(data, position);

        return position;
    }

    /**
     * Grows only while the mapping is under 10 MiB, by 3 MiB per step: 4 MiB becomes 7 MiB, and
     * from 10 MiB on it returns false. Success also needs mapFile to have produced a new buffer,
     * because a map that throws can still return true on the old one. The old mapping is released
     * only after a real replacement.
     */
    private synchronized Pair<Boolean, Long> expandFile() {
        MappedByteBuffer oldBuffer = mappedBuffer;
        long currentSize = mappedBuffer.capacity();
        boolean res = false;
        // 小于 10M 时每次扩容 3M；新映射成功后才释放旧映射
        if (currentSize < 10 * 1024 * 1024) {
            // Float arithmetic is exact here, since every size stays below 2^24 bytes.
            res = mapFile((long) (currentSize + 3 * 1024 * 1024f)) && mappedBuffer != oldBuffer;
        }
        if (res) {
            StorageUtils.unmapBuffer(oldBuffer);
        }

        return new Pair<Boolean, Long>(res, currentSize);
    }

    /**
     * Absolute puts leave the mapping's position alone; rebuildFreeList uses that position as its
     * scan cursor.
     */
    private void writeBytes(byte[] data, int start) {
        if (data == null || data.length == 0) {
            return;
        }
        if (start < 0) {
            return;
        }

        for (int i = 0; i < data.length; ++i) {
            mappedBuffer.put(start + i, data[i]);
        }
    }

    /**
     * The zeroed chunk rejoins the queue only on the next rebuildFreeList, which runs when the
     * queue is empty.
     */
    public void releaseChunk(int start) {
        if (start < 0) {
            return;
        }
        zeroChunk(start);
    }

    /**
     * Wipes every packet in the mapping; the free queue is left as it is until the next rebuild.
     */
    public void zeroAll() {
        try {
            for (int i = 0, capacity = mappedBuffer.capacity(); i < capacity; i++) {
                mappedBuffer.put(i, (byte) 0);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public ByteBuffer getReadBuffer() {
        if (readBuffer == null) {
            return null;
        }
        return readBuffer.get();
    }

    /**
     * Rewinds this thread's view to the start, then collects packets in file order until none is
     * left or limit is reached. A limit of zero or less means no limit.
     */
    public synchronized List<byte[]> readChunks(int limit) {
        ByteBuffer buf = getReadBuffer();
        if (buf == null) {
            return null;
        }

        ((Buffer) buf).clear();
        List<byte[]> res = new ArrayList<>();
        int off = buf.position();
        while (off < buf.limit()) {
            if (buf.limit() - off < 3000) {
                break;
            }

            // readPacket skips non-packet bytes itself, so null here means no packet remains in
            // the rest of the file.
            byte[] data = LogPacket.readPacket(buf);
            if (data == null) {
                break;
            }
            res.add(data);

            off = buf.position();

            if (limit > 0 && res.size() >= limit) {
                break;
            }
        }

        return res;
    }

    /**
     * Scans from offset 0 and queues the start of each 3000-byte zero run, then jumps past it. A
     * non-zero byte moves the scan one byte past the first non-zero byte found. Free chunks are
     * therefore not aligned to multiples of 3000; a 5000-byte zero gap yields one chunk at its
     * start.
     */
    private void rebuildFreeList() {
        freeChunks.clear();
        ((Buffer) mappedBuffer).clear();
        int off = mappedBuffer.position();

        while (off < mappedBuffer.limit()) {
            if (mappedBuffer.limit() - off < 3000) {
                break;
            }

            byte data = mappedBuffer.get(off);
            if (data != 0) {
                mappedBuffer.get();
                off = mappedBuffer.position();
                continue;
            }
            boolean free = isChunkFree(off);
            if (!free) {
                mappedBuffer.get();
                off = mappedBuffer.position();
                continue;
            }

            freeChunks.offer(off);
            off += 3000;
            ((Buffer) mappedBuffer).position(off);
        }
    }

    public boolean hasNoFreeChunks() {
        return freeChunks.isEmpty();
    }

    /**
     * On a non-zero byte it leaves the position at that byte for the caller to step past; reading
     * beyond capacity counts as not free.
     */
    private boolean isChunkFree(int start) {
        for (int i = 0; i < 3000; ++i) {
            try {
                byte data = mappedBuffer.get(start + i);
                if (data != 0) {
                    ((Buffer) mappedBuffer).position(start + i);
                    return false;
                }
            } catch (Throwable catchAll) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stops at the end of the mapping if the chunk runs past it.
     */
    private void zeroChunk(int start) {
        for (int i = 0; i < 3000; ++i) {
            try {
                mappedBuffer.put(start + i, (byte) 0);
            } catch (Throwable catchAll) {
                catchAll.printStackTrace();
                break;
            }
        }
    }

    public interface ExpandCallback {
        void onExpand(boolean success, long size);
    }
}
