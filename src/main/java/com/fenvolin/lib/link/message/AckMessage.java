/*
 * Acknowledgement that carries only the packet number it confirms, reported as TYPE_ACK.
 */
package com.fenvolin.lib.link.message;

/**
 * 服务端对已发送数据包的确认
 */
public class AckMessage extends LinkMessage {

    private static final long serialVersionUID = -1208467251370942201L;

    public AckMessage(int packetNum) {
        super(packetNum);
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.TYPE_ACK;
    }
}
