/*
 * Receiving side for a message handed over from the other process.
 */
package com.fenvolin.lib.link.sender;

import com.fenvolin.lib.link.message.LinkMessage;

/**
 * 处理另一进程传来的消息
 */
public interface MessageSender {

    void sendMessage(LinkMessage message);
}
