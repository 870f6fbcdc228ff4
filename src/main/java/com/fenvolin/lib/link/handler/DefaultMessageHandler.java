/*
 * Main-process singleton that forwards a message to the link process as a SEND_COMMON_DATA
 * command. When that hand-off returns false, it marks the message with error 60003 and passes it
 * straight to ProcessMessageSender, so the caller's callback still fires.
 */
package com.fenvolin.lib.link.handler;

import android.content.Context;

import com.fenvolin.lib.link.LinkConstants;
import com.fenvolin.lib.link.api.ErrorMessages;
import com.fenvolin.lib.link.ipc.MainProcessConnector;
import com.fenvolin.lib.link.message.LinkMessage;
import com.fenvolin.lib.link.sender.ProcessMessageSender;

/**
 * 通过进程间通讯把消息交给长链接进程；长链接进程未绑定时直接回调失败
 */
public class DefaultMessageHandler implements MessageHandler {

    private static DefaultMessageHandler instance;
    private Context context;

    private DefaultMessageHandler(Context context) {
        this.context = context;
    }

    /**
     * The first caller's Context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static synchronized DefaultMessageHandler getInstance(Context context) {
        if (instance == null) {
            instance = new DefaultMessageHandler(context);
        }
        return instance;
    }

    @Override
    public void sendMessage(LinkMessage message) {
        if (!MainProcessConnector.getInstance(context).sendCommand(LinkConstants.IPCCommand.SEND_COMMON_DATA, message)) {
            message.setError(60003, ErrorMessages.getErrorMessage(60003));
            // Reusing the receiving path means a local failure reaches the same callback code as a
            // result returned from the link process.
            ProcessMessageSender.getInstance(context).sendMessage(message);
        }
    }
}
