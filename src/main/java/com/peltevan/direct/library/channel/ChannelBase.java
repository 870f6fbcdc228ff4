package com.peltevan.direct.library.channel;

import android.content.Context;

import com.peltevan.direct.library.channel.callback.ChannelMessage;
import com.peltevan.direct.library.channel.callback.MessageListener;
import com.peltevan.direct.library.channel.callback.SendCallback;
import com.peltevan.direct.library.channel.callback.SessionCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * One message channel of a session. ChannelManager drives it: init, login, enter a room, send and
 * receive, leave.
 */
public abstract class ChannelBase {

    private ChannelSessionBuilder sessionBuilder;
    /** Told when the channel connects (onSuccess) or drops (onError). */
    protected SessionCallback connectionCallback;
    protected String userId = "";
    protected String liveRoomId = "";
    protected int identityType = 1;

    final void init(Context context, ChannelSessionBuilder builder, SessionCallback connectionCallback) {
        this.sessionBuilder = builder;
        this.connectionCallback = connectionCallback;
        initChannel(context);
    }

    public ChannelSessionBuilder getSessionBuilder() {
        return sessionBuilder;
    }

    /**
     * Message content travels URL-encoded; this gives its text (the content itself when it is not
     * valid encoding).
     */
    public static String decodeMessage(String content) {
        try {
            return URLDecoder.decode(content, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return content;
        }
    }

    protected abstract void initChannel(Context context);

    protected abstract void login(String userId, String userSign, SessionCallback callback);

    protected abstract void logout(SessionCallback callback);

    protected abstract void sendMessage(ChannelMessage message, SendCallback callback);

    protected abstract void addMessageListener(MessageListener listener);

    protected abstract void removeMessageListener(MessageListener listener);

    protected abstract void enterLiveRoom(String liveRoomId, int identityType, SessionCallback callback);

    protected abstract void leaveLiveRoom(String channelId, SessionCallback callback);
}
