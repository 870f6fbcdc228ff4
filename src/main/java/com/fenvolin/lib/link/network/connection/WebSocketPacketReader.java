/*
 * Decodes incoming WebSocket frames on a daemon thread dedicated to one connection. enqueue stores
 * raw bytes in a bounded queue and wakes the reader. The reader takes each frame, parses a 24-byte
 * header, checks its magic value, copies a body of orgLength bytes and passes the Packet to the
 * PacketProcessor singleton. After stop, frames still queued are parsed, and a parse error ends
 * the thread and may shut the session down.
 */
package com.fenvolin.lib.link.network.connection;

import com.fenvolin.lib.link.util.LinkLog;
import com.fenvolin.lib.link.network.PacketBuffer;
import com.fenvolin.lib.link.network.packet.Packet;
import com.fenvolin.lib.link.network.packet.PacketProcessor;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import okio.ByteString;

/**
 * 消息包处理线程
 */
class WebSocketPacketReader {

    /**
     * 收到的消息添加到线程后转换成Packet，然后交给 PacketProcessor 处理
     */
    private Thread readerThread;

    // Flag that indicates if the reader thread should stop running.
    private volatile boolean stopped = false;

    private WebSocketConnection session;

    // 缓存接收到的消息
    private final BlockingQueue<ByteString> packetQueue;

    public WebSocketPacketReader(final WebSocketConnection session) {
        // Capacity 500, fair: when it is full, put() blocks the thread calling enqueue until the
        // reader catches up.
        packetQueue = new ArrayBlockingQueue<ByteString>(500, true);
        this.session = session;

        readerThread = new Thread(){
            public void run() {
                readLoop();
            }
        };
        readerThread.setName("ConnectPacketReader(" + session.getId() + ")");
        readerThread.setDaemon(true);
        readerThread.start();
    }

    public void enqueue(ByteString data) {
        try {
            packetQueue.put(data);
        } catch (Exception e) {
            LinkLog.exception("添加收到的数据出错: ", e);
            return;
        }
        // takePacket waits on the queue's own monitor, not on the queue's internal blocking, so
        // this notifyAll is what wakes it.
        synchronized (packetQueue) {
            packetQueue.notifyAll();
        }
    }

    private void readLoop() {
        try {
            // stop() sets the flag and notifies, so a reader waiting on an empty queue wakes and
            // leaves the loop.
            while (!isStopped()) {
                LinkLog.debug("准备解析一个新的收到的消息");
                ByteString data = takePacket();
                // takePacket returns null only once stopped, so this continue just lets the loop
                // condition end the loop.
                if (data == null) {
                    continue;
                }

                parsePacket(data);
            }
            // Drain the queue of received packets.
            try {
                while (!packetQueue.isEmpty()) {
                    parsePacket(packetQueue.remove());
                }
            } catch (Exception e) {
                LinkLog.exception("清空接收包队列异常: ", e);
            }
            packetQueue.clear();
        } catch (Exception e) {
            LinkLog.exception("解析接收数据包异常: ", e);
            // The session is shut down when the error came while still running, or when the
            // session is already closed.
            if (!isStopped() || session.isClosed()) {
                session.shutdownOnError(e);
            }
        }
    }

    private void parsePacket(ByteString data) {
        //把收到的消息转换为数据包对象
        byte[] dataBytes = data.toByteArray();
        Packet packet = new Packet();

        LinkLog.debug("准备解析 CSHeader 数据");

        PacketBuffer cshBuffer = new PacketBuffer(24);
        byte[] tmpbytes = new byte[24];
        // A frame shorter than 24 bytes makes arraycopy throw, which leaves readLoop through its
        // outer catch and ends the thread.
        System.arraycopy(dataBytes, 0, tmpbytes, 0, 24);
        cshBuffer.writeBytes(tmpbytes);
        packet.parseHeader(cshBuffer);

        // magic 校验不通过则抛出异常
        if (packet.magicNum != 538968870) {
            discardPacket(packet);
            throw new RuntimeException("数据包协议校验错误");
        }

        LinkLog.debug("解析 CSHeader 数据完成: " + packet.describe());

        //根据消息长度，读取body
        int bodyLen = packet.orgLength;
        // A zero or negative length leaves the body unset, and lengths over 1048576 bytes throw.
        // For example, orgLength 100 needs a frame of at least 124 bytes, otherwise arraycopy
        // throws; bytes beyond 24 + bodyLen are ignored.
        if(bodyLen > 0) {
            //长度过大的数据包直接拒绝，避免内存溢出
            if(bodyLen > 1048576) {
                throw new RuntimeException("接受的数据包过大: " + bodyLen);
            }
            byte[] bodyBytes = new byte[bodyLen];
            System.arraycopy(dataBytes, 24, bodyBytes, 0, bodyLen);
            packet.body = ByteString.of(bodyBytes);
        }

        // 数据包分发
        dispatchPacket(packet);
    }

    private void discardPacket(Packet packet) {

    }

    private void dispatchPacket(Packet packet) {
        if(packet != null){
            PacketProcessor processor = PacketProcessor.getInstance();
            // With no processor instance the packet is dropped silently.
            if(processor != null){
                processor.process(packet);
            }
        }
    }

    private ByteString takePacket() {
        ByteString data = null;
        while (!isStopped()) {
            // Try getting a packet off of the packet queue without blocking.
            data = packetQueue.poll();
            if (data != null) break;
            // If there wasn't a packet, wait for notification.
            try {
                synchronized (packetQueue) {
                    // Rechecking emptiness and the stop flag inside the monitor means a notify
                    // sent between poll() and here is not missed.
                    if (packetQueue.isEmpty() && !isStopped()) {
                        packetQueue.wait();
                    }
                }
            }
            catch (Exception e) {
                LinkLog.exception("接收数据包等待异常", e);
            }
        }
        return data;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stop() {
        // The flag is set before notifying, so a woken reader sees it and leaves takePacket with
        // null.
        stopped = true;
        synchronized (packetQueue) {
            packetQueue.notifyAll();
        }
    }
}
