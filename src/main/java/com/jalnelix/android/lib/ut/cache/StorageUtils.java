/*
 * Static helpers for the mapped log store. They release a mapping, convert between ints or longs
 * and big-endian bytes, and measure free space on the data and external partitions.
 */
package com.jalnelix.android.lib.ut.cache;

import android.os.Environment;
import android.os.StatFs;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;

public class StorageUtils {

    /**
     * Calls FileChannelImpl.unmap by reflection to release the mapping at once; the buffer must
     * not be used after a successful call. Failures are printed and ignored, and the mapping then
     * stays until it is garbage-collected.
     */
    public static void unmapBuffer(MappedByteBuffer buffer) {
        if (buffer == null) return;

        try {
            Class<?> c = Class.forName("sun.nio.ch.FileChannelImpl");
            Method m = c.getDeclaredMethod("unmap", MappedByteBuffer.class);
            m.setAccessible(true);
            m.invoke(null, buffer);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Reads the first four bytes as a big-endian int, the order ByteBuffer.putInt writes; 00 00 17
     * 70 gives 6000.
     */
    public static int bytesToInt(byte[] bytes) {
        return (
                (0xff & bytes[3]) |
                (0xff & bytes[2]) << 8 |
                (0xff & bytes[1]) << 16 |
                (0xff & bytes[0]) << 24
        );
    }

    /**
     * Big-endian over the whole array; with more than eight bytes the leading ones shift out.
     */
    public static long bytesToLong(byte[] bytes) {
        long ret = 0;
        for (int i = 0; i < bytes.length; ++i) {
            ret = ret << 8 | (0xff & bytes[i]);
        }
        return ret;
    }

    private static boolean isExternalMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns 0 when external storage is not mounted or the query fails, so mapFile will not
     * choose external storage.
     */
    public static long getExternalAvailableBytes() {
        if (!isExternalMounted()) {
            return 0L;
        }
        long available = 0L;
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
                    .getAbsolutePath());
            int blockSize = statFs.getBlockSize();
            long avaiableBlock = statFs.getAvailableBlocks();
            // avaiableBlock is a long, so the product is computed in long and does not overflow on
            // large partitions.
            available = blockSize * avaiableBlock;
        } catch (Throwable throwable) {
            available = 0L;
        }

        return available;
    }

    public static long getInternalAvailableBytes() {
        long available = 0L;
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            int blockSize = statFs.getBlockSize();
            long avaiableBlock = statFs.getAvailableBlocks();
            available = blockSize * avaiableBlock;
        } catch (Throwable throwable) {
            available = 0L;
        }

        return available;
    }

    /**
     * The inverse of bytesToInt, most significant byte first.
     */
    public static byte[] intToBytes(int i) {
        return new byte[]{(byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i};
    }
}
