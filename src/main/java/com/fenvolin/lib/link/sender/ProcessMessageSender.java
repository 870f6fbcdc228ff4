/*
 * Main-process singleton that finishes a message coming back from the link process. A message with
 * a callback is a send result: a nonzero error code calls onFailed, and zero calls onSuccess, on
 * the thread that called sendMessage. A CommonMessage without a callback is pushed data, passed on
 * the main thread to the DataCallback registered under its business name.
 */
package com.fenvolin.lib.link.sender;

import android.content.Context;

import com.fenvolin.lib.link.api.DataCallback;
import com.fenvolin.lib.link.api.LinkHelper;
import com.fenvolin.lib.link.message.CommonMessage;
import com.fenvolin.lib.link.message.ISendCallback;
import com.fenvolin.lib.link.message.LinkMessage;
import com.fenvolin.lib.link.util.IdGenerator;

/**
 * 主进程收到长链接进程传回的消息：发送结果交给消息带着的回调，推送数据按业务名交给注册的数据回调
 */
public class ProcessMessageSender implements MessageSender {

    private static ProcessMessageSender instance;

    private ProcessMessageSender() {
    }

    /**
     * The Context argument is ignored.
     */
    public static synchronized ProcessMessageSender getInstance(Context context) {
        if (instance == null) {
            instance = new ProcessMessageSender();
        }
        return instance;
    }

    @Override
    public void sendMessage(LinkMessage message) {
        if (message == null) {
            return;
        }
        ISendCallback callback = message.getSendCallback();
        if (callback != null) {
            if (message.getErrorCode() != 0) {
                callback.onFailed(message, message.getErrorCode(), message.getErrorMessage());
            } else {
                callback.onSuccess(message);
            }
        } else if (message instanceof CommonMessage) {
            final CommonMessage data = (CommonMessage) message;
            IdGenerator.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // A null name skips the map lookup; a name with no registered callback drops
                    // the data.
                    DataCallback dataCallback = data.getBName() == null ? null
                            : LinkHelper.getInstance().getCallbacks().get(data.getBName());
                    if (dataCallback != null) {
                        dataCallback.onData(data.getByteContent());
                    }
                }
            });
        }
    }
}
