/*
 * Sends queued packets over the connection's OkHttp WebSocket on a daemon thread dedicated to one
 * connection. enqueue stores a packet in a bounded queue, blocking when 500 are pending, and wakes
 * the writer. The writer serialises each packet and sends it as a binary frame. After stop,
 * packets still queued are sent, and a send error ends the thread and may shut the session down.
 */
package com.fenvolin.lib.link.network.connection;

import com.fenvolin.lib.link.util.LinkLog;
import com.fenvolin.lib.link.network.packet.Packet;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import okhttp3.WebSocket;

import okio.ByteString;

/**
 * 消息包发送线程
 */
class WebSocketPacketWriter {

    /**
     * 从队列中取出 Packet，通过 WebSocket 发送
     */
    private Thread writerThread;

    // Flag that indicates if the writer thread should stop running.
    private volatile boolean stopped = false;

    private WebSocketConnection session;

    // 缓存待发送的消息
    private final BlockingQueue<Packet> packetQueue;

    private WebSocket webSocket;

    public WebSocketPacketWriter(final WebSocketConnection session) {
        packetQueue = new ArrayBlockingQueue<Packet>(500, true);
        this.session = session;
        // Captured once, so a WebSocket assigned to the session later is not used by this writer.
        this.webSocket = this.session.webSocket;

        writerThread = new Thread(){
            public void run() {
                writeLoop();
            }
        };
        writerThread.setName("ConnectPacketWriter(" + session.getId() + ")");
        writerThread.setDaemon(true);
        writerThread.start();
    }

    public void enqueue(Packet packet) {
        try {
            packetQueue.put(packet);
        } catch (Exception e) {
            LinkLog.exception("发送包添加到队列异常: ", e);
            return;
        }
        // takePacket waits on this monitor, so the notifyAll is needed to wake an idle writer.
        synchronized (packetQueue) {
            packetQueue.notifyAll();
        }
    }

    private void writeLoop() {
        try {
            while (!isStopped()) {
                LinkLog.debug("准备发送一个新的包");
                Packet p = takePacket();
                // takePacket returns null only after stop, and sendPacket ignores null.
                sendPacket(p);
            }
            // Drain the queue and then send it.
            try {
                while (!packetQueue.isEmpty()) {
                    // Packets queued before stop are still sent here, in queue order.
                    sendPacket(packetQueue.remove());
                }
            } catch (Exception e) {
                LinkLog.exception("清空发送包队列错误: ", e);
            }
            packetQueue.clear();
        } catch (Exception e) {
            LinkLog.exception("发送包错误", e);
            // The session is shut down when the error came while still running, or when the
            // session is already closed.
            if (!isStopped() || session.isClosed()) {
                session.shutdownOnError(e);
            }
        }
    }

    private void sendPacket(Packet p) {
        if(p != null){
            byte[] data = p.toByteArray();
            LinkLog.info("发送一个包 - start: " + p.toString());
            // OkHttp's send queues the frame and returns at once; the bytes are written on
            // OkHttp's own thread.
            webSocket.send(ByteString.of(data));
            LinkLog.debug("发送一个包 - end: " + ByteString.of(data));
        }
    }

    private Packet takePacket() {
        Packet packet = null;
        while (!isStopped()) {
            // Try getting a packet off of the packet queue without blocking.
            packet = packetQueue.poll();
            if (packet != null) break;
            // If there wasn't a packet, wait for notification.
            try {
                synchronized (packetQueue) {
                    // Rechecking emptiness and the stop flag inside the monitor keeps a notify
                    // sent after poll() from being missed.
                    if (packetQueue.isEmpty() && !isStopped()) {
                        packetQueue.wait();
                    }
                }
            }
            catch (Exception e) {
                LinkLog.exception("发送包队列等待异常: ", e);
            }
        }
        return packet;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stop() {
        // Setting the flag before notifying lets the woken writer leave takePacket and begin
        // draining the queue.
        stopped = true;
        synchronized (packetQueue) {
            packetQueue.notifyAll();
        }
    }
}
