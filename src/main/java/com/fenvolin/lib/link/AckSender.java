/*
 * Turns link lifecycle events (initialization status, connection success or failure, and received
 * packets) into log lines. The Context argument is accepted by every method but never read.
 */
package com.fenvolin.lib.link;

import android.content.Context;

import com.fenvolin.lib.link.util.LinkLog;

/**
 * 上报初始化、建立链接和收包的情况，写入长链接日志
 */
public class AckSender {

    public static void send(Context context, String status, String message) {
        LinkLog.info("初始化状态: " + status + ", " + message);
    }

    public static void reportConnectSuccess(Context context, String host, long timeCost) {
        LinkLog.info("链接成功: " + host + ", 耗时: " + timeCost + "ms");
    }

    /**
     * Failures are logged at warn level, while the other three methods use info or debug.
     */
    public static void reportConnectFailure(Context context, String host, int errorCode, String message) {
        LinkLog.warn("链接失败: " + host + ", code: " + errorCode + ", " + message);
    }

    public static void sendAck(Context context, int seq, boolean isRepeat) {
        LinkLog.debug("收到数据包 seq: " + seq + ", 重复: " + isRepeat);
    }
}
