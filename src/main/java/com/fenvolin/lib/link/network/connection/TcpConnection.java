/*
 * TLS-over-TCP connection: doConnect opens a socket from CertificateHelper and wraps its streams
 * in buffers. Only then does it create the PacketWriter and PacketReader threads, which capture
 * those streams. Sending only queues packets for the writer thread. Reader or writer failures come
 * back through shutdownOnError, which tears everything down once and reports the error.
 * doDisconnect stops both threads, closes the socket and clears the streams, so the next doConnect
 * builds fresh ones.
 */
package com.fenvolin.lib.link.network.connection;

import android.content.Context;
import android.os.SystemClock;

import com.fenvolin.lib.link.LinkException;
import com.fenvolin.lib.link.util.LinkLog;
import com.fenvolin.lib.link.network.host.ServerAddress;
import com.fenvolin.lib.link.network.packet.Packet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLHandshakeException;

/**
 * Tcp 长链的实现
 */
public class TcpConnection extends AbstractConnection {

    private boolean connected = false;
    private volatile boolean closed = false;

    private Socket socket;
    private PacketReader packetReader;
    private PacketWriter packetWriter;

    protected InputStream input;
    protected OutputStream output;

    public TcpConnection(Context context, ServerAddress connectInfo) {
        super(context, connectInfo);
    }

    @Override
    protected void doConnect() throws LinkException {
        // 创建 Socket，建立连接
        openSocket();

        // After doDisconnect both helpers are null, so a reconnect gets new threads bound to the
        // new streams.
        if (packetReader == null || packetWriter == null) {
            // 初始化读取和写入任务
            packetWriter = new PacketWriter(this);
            packetReader = new PacketReader(this);
        }
        // 标记已链接
        connected = true;
    }

    /**
     * 判断是否链接
     *
     * @return 是否链接
     */
    @Override
    public boolean isConnected() {
        // Both flags matter: connected is set only after the threads start, while closed is set by
        // doDisconnect and cleared by openSocket.
        return connected && !isClosed();
    }

    /**
     * 长链是否已经断开
     *
     * @return 是否已断开
     */
    protected boolean isClosed() {
        return closed;
    }

    /**
     * 发送数据,利用 enqueue，将数据同步到 writer 写入队列中。
     *
     * @param packet 发包
     */
    @Override
    protected void doSend(Packet packet) {
        try {
            packetWriter.enqueue(packet);
        } catch (Exception e) {
            shutdownOnError(e);
        }
    }

    /**
     * 创建Socket,设置各种超时
     *
     * @throws LinkException 创建或连接失败
     */
    private void openSocket() throws LinkException {
        try {
            //使用TLS方式创建Socket连接并在里面完成握手操作
            long startTime = SystemClock.elapsedRealtime();
            socket = CertificateHelper.createTlsSocket(getContext());
            // 设置是否长链接
            socket.setKeepAlive(true);
            // 设置读取时间超时，一般为0，如果高可用要求比较高，可以根据自己需要设置
            socket.setSoTimeout(0);
            // 连接服务器,设置连接超时
            socket.connect(new InetSocketAddress(getHost(), getPort()), getTimeout());
            long endTime = SystemClock.elapsedRealtime();
            long spentTime = endTime - startTime;
            LinkLog.error("[time monitor]-create socket(" + getHost() + ":" + getPort() + ") spent time:" + spentTime);

            // 获取输入输出流，准备发送和接收数据
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            //设置缓冲区，缓冲要发送和收到的数据
            output = new BufferedOutputStream(out);
            input = new BufferedInputStream(in);

            closed = false;
        } catch (SSLHandshakeException e) {
            // 意味着客户端保存的证书和服务器返回的证书不一致，需要重新下载
            CertificateHelper.downloadCertificate(getContext());
            throw new LinkException(e);
        } catch (LinkException.TLSSocketException e) {
            // 如果客户端本地没有证书，需要下载
            CertificateHelper.downloadCertificate(getContext());
            throw e;
        } catch (Exception e) {
            throw new LinkException(e);
        }
    }

    protected synchronized void shutdownOnError(Exception e) {
        // Acts only while a reader or writer is still running. doDisconnect stops and nulls both,
        // and the method is synchronized, so when the reader and writer both fail, only the first
        // caller disconnects and reports.
        if ((packetReader != null && !packetReader.isStopped()) || (packetWriter != null && !packetWriter.isStopped())) {
            doDisconnect();
            // 能调用到此处，说明连接还存在，现在接收到异常状态，需要进行回调，进行重连
            handleError(e);
        }
    }

    @Override
    protected synchronized void doDisconnect() {
        if (packetReader != null) {
            packetReader.stop();

            packetReader = null;
        }
        if (packetWriter != null) {
            packetWriter.stop();
            packetWriter = null;
        }
        // 关闭Socket
        try {
            // Closing the socket is what unblocks the reader thread's pending read. If no socket
            // was ever opened, the failure is only logged, and the state below is still reset.
            socket.close();
            socket = null;
        } catch (Exception e) {
            LinkLog.error("shutdown error", e);
        }
        this.closed = true;
        this.connected = false;
        this.input = null;
        this.output = null;
    }
}
