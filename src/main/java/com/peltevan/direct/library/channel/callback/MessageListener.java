/*
 * Receives each delivered batch of messages; LinkChannel passes one-element or empty lists.
 */
package com.peltevan.direct.library.channel.callback;

import java.util.List;

/**
 * 长短信道接收消息
 */
public interface MessageListener {

    void onMessage(List<ChannelMessage> message);
}
