/*
 * Round-trips a Packet. It serializes a SUBSCRIBE packet with sequence 7 and a four-byte body,
 * then checks the 24-byte header field by field and the body bytes after it. The first 24 bytes
 * are then fed to parseHeader on a fresh Packet, and the command, magic number, length and
 * sequence are read back.
 */
package com.fenvolin.lib.link.network.packet;

import static org.junit.Assert.assertEquals;

import com.fenvolin.lib.link.network.PacketBuffer;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.Arrays;

import okio.ByteString;

public class PacketTest {

    @Test
    public void packetIsA24ByteHeaderThenTheBodyBothWays() {
        Packet packet = new Packet(7);
        packet.command = PacketConstants.PacketCommand.SUBSCRIBE;
        packet.body = ByteString.encodeUtf8("body");
        byte[] bytes = packet.toByteArray();

        // ByteBuffer reads big-endian by default, so these checks also fix the header's byte
        // order.
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // 24 header bytes plus the 4 bytes of "body".
        assertEquals(28, bytes.length);
        assertEquals(3, buffer.getInt());
        assertEquals(0x20200326, buffer.getInt());
        // The fields sit at these offsets: int at 0, magic at 4, two shorts at 8 and 10, an int at
        // 12, body length at 16 and the sequence at 20.
        assertEquals(7, buffer.getShort());
        assertEquals(0, buffer.getShort());
        assertEquals(0, buffer.getInt());
        assertEquals(4, buffer.getInt());
        assertEquals(7, buffer.getInt());
        assertEquals("body", ByteString.of(bytes, 24, 4).utf8());

        // Only the header bytes are supplied, so parseHeader must get the command, length and
        // sequence without the body being present.
        PacketBuffer header = new PacketBuffer(24);
        header.writeBytes(Arrays.copyOf(bytes, 24));
        Packet parsed = new Packet(0);
        parsed.parseHeader(header);
        assertEquals(PacketConstants.PacketCommand.SUBSCRIBE, parsed.command);
        assertEquals(0x20200326, parsed.magicNum);
        assertEquals(4, parsed.orgLength);
        assertEquals(7, parsed.seq);
    }
}
