/*
 * Serializable base for everything exchanged between the processes. It holds a packet number that
 * pairs responses with requests, an optional send callback, and an error code plus text filled in
 * on failure. Subclasses only supply their type.
 */
package com.fenvolin.lib.link.message;

import java.io.Serializable;

/**
 * 主进程与长链接进程之间传递的消息。请求和响应按包序号对应，发送结果随消息带回主进程
 */
public abstract class LinkMessage implements Serializable {

    private static final long serialVersionUID = 3284749155407532110L;

    public enum MessageType {
        TYPE_COMMON, TYPE_ACK, TYPE_BIND, TYPE_SUBSCRIBE, TYPE_SUBSCRIBE_ACK, TYPE_COMMAND
    }

    private int packetNum;
    /**
     * The callback is serialized with the message, so its implementation and everything it
     * captures must be serializable too.
     */
    private ISendCallback sendCallback;
    private int errorCode;
    private String errorMessage;

    public LinkMessage(int packetNum) {
        this.packetNum = packetNum;
    }

    public int getPacketNum() {
        return packetNum;
    }

    public ISendCallback getSendCallback() {
        return sendCallback;
    }

    public void setSendCallback(ISendCallback sendCallback) {
        this.sendCallback = sendCallback;
    }

    /**
     * 0 表示发送成功
     */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * MessageStore resets these to 0 and null before sending, so a reused message does not carry
     * an old error.
     */
    public void setError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public abstract MessageType getMessageType();

    @Override
    public String toString() {
        return "type: " + getMessageType() + ", packetNum: " + packetNum;
    }
}
