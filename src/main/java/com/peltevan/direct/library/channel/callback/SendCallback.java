/*
 * Send outcome callback: the sent messages on success, or a code and message.
 */
package com.peltevan.direct.library.channel.callback;

import java.util.ArrayList;

public interface SendCallback {

    /**
     * 发送成功的回调
     */
    void onSuccess(ArrayList<ChannelMessage> messages);

    void onFailure(int code,String message);

}
