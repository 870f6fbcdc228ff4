/*
 * Turns one log entry into a fixed 3000-byte packet and finds such packets again in a byte buffer.
 * The layout is a six-byte header marker, then three ints (flag, type, log length) and eight zero
 * bytes. After that come eventId, timestamp, priority, the UTF-8 log from offset 42, a six-byte
 * tail marker, and zero fill ending in 0x7e. readPacket finds the next packet by matching the
 * header and then checking that the tail sits where the stored length says. The static read
 * methods decode fields at fixed offsets of the copied packet.
 */
package com.jalnelix.android.lib.ut.cache;

import android.text.TextUtils;
import android.util.SparseArray;

import com.jalnelix.android.lib.ut.bean.LogEntry;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class LogPacket {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * build writes it as zero; MmapLogStore.writeChunk then overwrites bytes 6 to 9 of the built
     * packet with the chunk offset.
     */
    private int flag = 0;
    /**
     * Byte length of the UTF-8 log, not its char count; build needs it positive, and a packet
     * holds at most 2952 log bytes.
     */
    private int logLength;
    private int eventId;
    private long timestamp;
    private int priority;
    private String log;

    public static final int PACKET_LENGTH;
    private static final byte[] padding;
    private static final SparseArray<String> serverNames;

    private LogPacket() {}

    public static LogPacket create() {
        return new LogPacket();
    }

    /**
     * A null entry or empty log leaves the packet unchanged, so build returns null unless other
     * setters filled it.
     */
    public LogPacket setEntry(LogEntry entry) {
        if (entry == null)
            return this;
        if (TextUtils.isEmpty(entry.log)) {
            return this;
        }
        logLength = entry.log.getBytes(UTF8).length;
        eventId = entry.eventId;
        timestamp = entry.timestamp;
        priority = entry.priority;
        log = entry.log;
        return this;
    }

    /**
     * Sets only the log, so eventId must still be set positive through setEntry for build to
     * succeed; a null string throws.
     */
    public LogPacket setLog(String logStr) {
        logLength = logStr.getBytes(UTF8).length;
        log = logStr;
        return this;
    }

    public byte[] build() {
        // Returns null when there is no log or the event id is zero or negative.
        if (logLength <= 0 || eventId <= 0) {
            return null;
        }
        if (TextUtils.isEmpty(log)) {
            return null;
        }

        // Same size as a MmapLogStore chunk. A log over 2952 UTF-8 bytes does not fit, and a put
        // throws BufferOverflowException.
        byte[] buffer = new byte[3000];
        byte[] bytes = null;
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        bytes = "__UT__".getBytes(UTF8);
        byteBuffer.put(bytes);
        byteBuffer.putInt(flag);
        byteBuffer.putInt(1); // 数据类型
        byteBuffer.putInt(logLength); // 日志长度
        // Fills offsets 18 to 25, so the body starts at 26, where readEventId reads.
        byteBuffer.put(padding);
        // 日志体
        byteBuffer.putInt(eventId); // 事件 ID
        byteBuffer.putLong(timestamp); // 时间戳
        byteBuffer.putInt(priority); // 日志等级
        bytes = null;
        bytes = log.getBytes(UTF8);
        byteBuffer.put(bytes);
        bytes = null;
        bytes = "__TU__".getBytes(UTF8);
        byteBuffer.put(bytes);
        // 剩余字节用 0 补齐，最后一个字节为 0x7e
        for (int i = 0, len = 2958 - logLength - 6; i < len; ++i) {
            // The fill length 2952 - logLength makes the total 3000: 42 bytes of header and
            // fields, the log, 6 tail bytes and the fill. For example, a 100-byte log gets 2852
            // fill bytes. The non-zero last byte keeps the fill from joining later zeros into a
            // 3000-byte run that rebuildFreeList would take as free.
            if (i == len -1) {
                byteBuffer.put((byte) 0x7e);
            } else {
                byteBuffer.put((byte) 0);
            }
        }
        buffer = byteBuffer.array();
        return buffer;
    }

    /**
     * Scans forward one byte at a time from the buffer's position. On a match the position is
     * still at the header, so the 3000 bytes are copied and the position ends past the packet.
     * With fewer than 3000 bytes left it returns null. Class-level synchronization makes scans of
     * different buffers wait for each other too.
     */
    public static synchronized byte[] readPacket(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }

        int rawOff = buffer.position();
        boolean match = false;
        while (rawOff < buffer.limit()) {
            if (buffer.limit() - rawOff < 3000) {
                break;
            }
            boolean syncStrMatch = hasHeaderAt(buffer, rawOff);
            if (syncStrMatch) {
                // 日志体起始位置
                int logOff = rawOff + 6 + 4 + 4 + 4 + 8 + 4 + 8 + 4;
                // 头部之后依次是 flag、数据类型、日志长度
                int logLength = buffer.getInt(rawOff + 14);
                // Header bytes that turn up elsewhere, such as inside a log body, are accepted
                // only when a tail sits exactly at the stored length after them.
                if (hasTailAt(buffer, logOff + logLength)) {
                    match = true;
                    break;
                }
            }
            buffer.get();
            rawOff = buffer.position();
        }
        byte[] buf = null;
        if (match) {
            buf = new byte[3000];
            buffer.get(buf);
        }
        return buf;
    }

    /**
     * An absolute read past the limit throws inside and counts as no match, so the scan carries
     * on.
     */
    private static synchronized boolean hasHeaderAt(ByteBuffer buffer, int off) {
        try {
            byte[] bytes = new byte[6];
            bytes[0] = buffer.get(off); // _
            bytes[1] = buffer.get(off+1); // _
            bytes[2] = buffer.get(off+2); // U
            bytes[3] = buffer.get(off+3); // T
            bytes[4] = buffer.get(off+4); // _
            bytes[5] = buffer.get(off+5); // _
            return bytes[0] == '_' &&
                    bytes[1] == '_' &&
                    bytes[2] == 'U' &&
                    bytes[3] == 'T' &&
                    bytes[4] == '_' &&
                    bytes[5] == '_';
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * A corrupt stored length that points past the limit just fails the match, for the same
     * reason.
     */
    private static synchronized boolean hasTailAt(ByteBuffer buffer, int off) {
        try {
            byte[] bytes = new byte[6];
            bytes[0] = buffer.get(off); // _
            bytes[1] = buffer.get(off+1); // _
            bytes[2] = buffer.get(off+2); // T
            bytes[3] = buffer.get(off+3); // U
            bytes[4] = buffer.get(off+4); // _
            bytes[5] = buffer.get(off+5); // _
            return bytes[0] == '_' &&
                    bytes[1] == '_' &&
                    bytes[2] == 'T' &&
                    bytes[3] == 'U' &&
                    bytes[4] == '_' &&
                    bytes[5] == '_';
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads bytes 6 to 9 big-endian. For a stored packet this is the chunk offset MmapLogStore
     * wrote there, so 00 00 17 70 gives 6000.
     */
    public static int readFlag(byte[] data) {
        byte[] bytes = new byte[4];
        bytes[0] = data[6];
        bytes[1] = data[7];
        bytes[2] = data[8];
        bytes[3] = data[9];
        return StorageUtils.bytesToInt(bytes);
    }

    public static int readType(byte[] data) {
        byte[] bytes = new byte[4];
        bytes[0] = data[10];
        bytes[1] = data[11];
        bytes[2] = data[12];
        bytes[3] = data[13];
        return StorageUtils.bytesToInt(bytes);
    }

    /**
     * This is the field readPacket checks and readLog uses to cut the text; every reader expects a
     * full packet, and shorter arrays throw.
     */
    public static int readLogLength(byte[] data) {
        byte[] bytes = new byte[4];
        bytes[0] = data[14];
        bytes[1] = data[15];
        bytes[2] = data[16];
        bytes[3] = data[17];
        return StorageUtils.bytesToInt(bytes);
    }

    public static int readEventId(byte[] data) {
        byte[] bytes = new byte[4];
        bytes[0] = data[26];
        bytes[1] = data[27];
        bytes[2] = data[28];
        bytes[3] = data[29];
        return StorageUtils.bytesToInt(bytes);
    }

    /**
     * Decodes offset 30 big-endian, matching ByteBuffer.putLong in build.
     */
    public static long readTimestamp(byte[] data) {
        byte[] bytes = new byte[8];
        System.arraycopy(data, 30, bytes, 0, 8);
        return StorageUtils.bytesToLong(bytes);
    }

    public static int readPriority(byte[] data) {
        byte[] bytes = new byte[4];
        bytes[0] = data[38];
        bytes[1] = data[39];
        bytes[2] = data[40];
        bytes[3] = data[41];
        return StorageUtils.bytesToInt(bytes);
    }

    /**
     * A stored length that runs past the array end throws instead of returning null.
     */
    public static String readLog(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        int logLength = readLogLength(data);
        return new String(data, 42, logLength, UTF8);
    }

    static {
        serverNames = new SparseArray<>();
        serverNames.put(1, "lodi-server");

        PACKET_LENGTH = 2952;

        // The eight zero bytes build writes after the log length field.
        padding = new byte[8];
    }
}
