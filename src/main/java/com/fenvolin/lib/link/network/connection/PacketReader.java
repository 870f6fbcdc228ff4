/*
 * Reads framed packets from a TcpConnection on a daemon thread that starts as soon as the object
 * is built. Each frame is a fixed 24-byte header, parsed into a Packet and checked for the
 * expected marker value, followed by orgLength body bytes; the finished packet goes to the
 * PacketProcessor singleton. The input stream is captured from the connection in the constructor,
 * so the connection must have opened its socket first. Any read or format error ends the loop.
 * Unless the reader was stopped while the connection was still open, the error also makes the
 * connection shut down and report it.
 */
package com.fenvolin.lib.link.network.connection;

import android.os.SystemClock;

import com.fenvolin.lib.link.util.LinkLog;
import com.fenvolin.lib.link.network.PacketBuffer;
import com.fenvolin.lib.link.network.packet.Packet;
import com.fenvolin.lib.link.network.packet.PacketProcessor;

import java.io.InputStream;

import okio.ByteString;

/**
 * 用于长链的数据读取
 */
class PacketReader {

    private Thread readerThread;

    private InputStream input;
    private TcpConnection connection;
    /**
     * The flag is written by stop from another thread and read by the loop, hence volatile.
     * Setting it does not interrupt a blocked read, which only returns once the socket is closed.
     */
    private volatile boolean stopped = false;

    public PacketReader(TcpConnection connection) {
        this.connection = connection;
        this.input = connection.input;

        readerThread = new Thread() {
            @Override
            public void run() {
                readLoop();
            }
        };

        readerThread.setName("ConnectPacketReader(" + connection.getId() + ")");
        readerThread.setDaemon(true);
        readerThread.start();
    }

    private void readLoop() {
        try {
            while (!isStopped()) {
                // 使用PacketBuffer装载数据体
                PacketBuffer packetBuffer = new PacketBuffer(24);
                Packet dataPacket = null;

                byte[] head = new byte[24];

                LinkLog.debug("ready to read cs header");
                // 读取定长的包头
                readFully(head);
                // 解析包头
                packetBuffer.writeBytes(head);
                dataPacket = new Packet();
                dataPacket.parseHeader(packetBuffer);

                //校验包头标志位
                if (dataPacket.magicNum != 538968870) {
                    discardPacket(dataPacket);
                    throw new RuntimeException("magic number is wrong");
                }
                //获取数据包体，解码
                int responseDataLength = dataPacket.orgLength;
                LinkLog.debug("receive cs header:[" + dataPacket.describe() + "]");
                // A length of zero or less yields a packet with no body. A length above 1048576
                // bytes ends the reader with an error instead of allocating the buffer.
                if (responseDataLength > 0) {
                    //读取出错
                    if (responseDataLength > 1048576) {
                        throw new RuntimeException("receive packet too large");
                    }
                    byte[] dataArray = new byte[responseDataLength];
                    // 读取出数据区数据
                    readFully(dataArray);
                    if (dataArray.length != responseDataLength) {
                        throw new RuntimeException(
                                "Can't read the complete data，readCount:[" + dataArray.length + "] responseDataLength:[" + responseDataLength + "]");
                    }
                    // 将数据区数据放进包内
                    dataPacket.body = ByteString.of(dataArray);
                }
                // 分发数据包
                dispatch(dataPacket);
                LinkLog.debug("receive packet, info [" + dataPacket.toString() + "]");
            }
        } catch (Exception e) {
            LinkLog.error("packet reader error", e);
            if (!isStopped() || connection.isClosed()) {
                LinkLog.error("receive message error", e);
                connection.shutdownOnError(e);
            }
            LinkLog.warn("packet reader shutdown");
        }
    }

    /**
     * 读取长度为arr.length个字节的数据
     *
     * @param arr 读取目标
     * @throws Exception 读取失败或连接已断开
     */
    private void readFully(byte[] arr) throws Exception {
        long startTime = SystemClock.elapsedRealtime();
        // 不一定能读完
        int readCount = 0;
        // The loop is needed because one read may return fewer bytes than asked: for a 24-byte
        // header, a first read of 10 bytes leaves i at 10, and the next call asks for the
        // remaining 14.
        for (int i = 0; i < arr.length; i += readCount) {
            readCount = input.read(arr, i, arr.length - i);
            // 读取过程中，如果 readCount 为 -1 ，则说明已经断开了连接，可以交给上层处理了
            if (readCount == -1) {
                // End of stream in the middle of a frame is turned into an exception, so
                // readLoop's error path handles it like any other failure.
                throw new RuntimeException("socket closed by server");
            }
        }
        long endTime = SystemClock.elapsedRealtime();
        long spentTime = endTime - startTime;
        LinkLog.error("read data spent time:" + spentTime);
    }

    private void dispatch(Packet packet) {
        //对数据包按协议进行分发
        if (null != packet) {
            PacketProcessor processor = PacketProcessor.getInstance();
            if (null != processor) {
                processor.process(packet);
            }
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    private void discardPacket(Packet packet) {
        // TODO 校验数据是否符合协议
        if (connection == null) {

        }
    }

    public void stop() {
        this.stopped = true;
    }
}
