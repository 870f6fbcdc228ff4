/*
 * Single entry point for handing a message to the link for sending.
 */
package com.fenvolin.lib.link.handler;

import com.fenvolin.lib.link.message.LinkMessage;

/**
 * 主进程中把消息交给长链接发送
 */
public interface MessageHandler {

    void sendMessage(LinkMessage message);
}
