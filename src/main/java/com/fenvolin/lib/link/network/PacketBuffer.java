/*
 * Wraps a fixed-capacity heap ByteBuffer for writing and reading big-endian ints, shorts and raw
 * bytes.
 */
package com.fenvolin.lib.link.network;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PacketBuffer {

    private ByteBuffer buffer;

    public PacketBuffer(int capacity) {
        this.buffer = ByteBuffer.allocate(capacity);
    }

    public void writeBytes(byte[] bytes) {
        buffer.put(bytes);
    }

    /**
     * Reads and writes share one position; call flip between writing and reading.
     */
    public int readInt() {
        return buffer.getInt();
    }

    public void writeShort(short s) {
        buffer.putShort(s);
    }

    public short readShort() {
        return buffer.getShort();
    }

    public void writeInt(int i) {
        buffer.putInt(i);
    }

    public void flip() {
        ((Buffer) buffer).flip();
    }

    public byte[] toByteArray() {
        // Returns the whole backing array at full capacity: with capacity 10 and one int written,
        // the result has 10 bytes, the last 6 zero.
        return buffer.array();
    }
}
