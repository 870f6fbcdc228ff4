/*
 * Sends packets for a TcpConnection on a daemon thread started in the constructor. Callers add
 * packets through enqueue to a fair queue bounded at 500. The thread takes them one at a time and
 * writes their bytes to the output stream captured from the connection, flushing only when the
 * queue has drained so that bursts go out together. After stop, the thread writes whatever is
 * still queued, flushes and closes the stream. A write failure triggers the connection's error
 * shutdown unless the writer was stopped while the connection was open.
 */
package com.fenvolin.lib.link.network.connection;

import com.fenvolin.lib.link.util.LinkLog;
import com.fenvolin.lib.link.network.packet.Packet;

import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 用于长链的数据写入
 */
class PacketWriter {

    private Thread writerThread;
    /**
     * 准备发送的队列
     */
    private final BlockingQueue<Packet> sendQueue = new ArrayBlockingQueue<Packet>(500, true);

    private OutputStream output;
    private TcpConnection connection;
    private volatile boolean stopped = false;

    public PacketWriter(TcpConnection connection) {
        this.connection = connection;
        this.output = connection.output;

        writerThread = new Thread() {
            @Override
            public void run() {
                writeLoop();
            }
        };

        writerThread.setName("ConnectPacketWriter(" + connection.getId() + ")");
        writerThread.setDaemon(true);
        writerThread.start();
    }

    /**
     * 通过 synchronized 同步锁，队列添加完后，唤醒 sendQueue 队列
     * 这样，在 writeLoop 中，通过 takeNext 阻塞式的获取要发送的数据
     *
     * @param packet 要发送的数据包
     */
    public void enqueue(Packet packet) {
        try {
            // put blocks while 500 packets are already queued; if it is interrupted, the packet is
            // dropped after logging.
            this.sendQueue.put(packet);
        } catch (Exception e) {
            LinkLog.error("put send packet queue error : ", e);
            return;
        }
        // The notify is done under the queue's monitor, the same lock takeNext holds while it
        // checks for emptiness, so a wake-up cannot fall between that check and its wait.
        synchronized (sendQueue) {
            sendQueue.notifyAll();
        }
    }

    /**
     * 通过 TcpConnection 提供的 socket，及其通信对象 output ，进行数据的写入
     * <p>
     * 利用while循环，不断读取 sendQueue ，读取完成，且有数据的情况下，
     * 会主动将 output的缓冲区中的数据写给网络层，并写入到网络上
     * <p>
     * 用 takeNext 阻塞式的提取 sendQueue 的数据
     */
    private void writeLoop() {
        try {
            while (!isStopped()) {
                LinkLog.debug("ready to send next packet");
                Packet packet = takeNext();
                if (packet != null) {
                    output.write(packet.toByteArray());
                    LinkLog.debug("send a packet, packet [:" + packet.toString() + "]");
                    if (sendQueue.isEmpty()) {
                        output.flush();
                    }
                }
            }

            //结束前，将剩余的消息发出去
            try {
                // This runs only after stop. The socket may already be closed by then, in which
                // case the failure is logged and the remaining packets are discarded.
                while (!sendQueue.isEmpty()) {
                    Packet packet = sendQueue.remove();
                    output.write(packet.toByteArray());
                }
                output.flush();
            } catch (Exception e) {
                LinkLog.error("clear send packet queue error : ", e);
            }

            sendQueue.clear();
            try {
                output.close();
            } catch (Exception e) {
                LinkLog.error("close send packet outstream error : ", e);
            }
        } catch (Exception e) {
            LinkLog.error("packet write error", e);
            if (!isStopped() || connection.isClosed()) {
                connection.shutdownOnError(e);
                LinkLog.error("write packets error", e);
            }
        }
    }

    /**
     * 从 sendQueue 中阻塞式的获取数据
     *
     * @return 取出的数据包，停止时可能为 null
     */
    private Packet takeNext() {
        Packet packet = null;

        // Returns null only when stopped with nothing polled. The wait is also woken by stop's
        // notifyAll, after which the loop condition ends the wait.
        while (!isStopped() && (packet = sendQueue.poll()) == null) {
            try {
                synchronized (sendQueue) {
                    // 这里需要注意的是，要获取 sendQueue 的同步锁,如果获取不到，将会一直阻塞在此处
                    if (!isStopped() && sendQueue.isEmpty()) {
                        sendQueue.wait();
                    }
                }
            } catch (Exception e) {
                LinkLog.error("write queue wait Exception", e);
            }
        }
        return packet;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stop() {
        stopped = true;

        synchronized (sendQueue) {
            sendQueue.notifyAll();
        }
    }

}
