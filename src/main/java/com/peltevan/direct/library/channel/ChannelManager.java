/*
 * Holds the single active channel and drives it through a room session. enterLiveRoomSession
 * creates a LinkChannel, initialises it, and on the first successful connect logs in and then
 * enters the room, so these steps always run in that order. The channel field is shared state:
 * sends and listener calls are forwarded only while it is set, and leaving clears it. The public
 * methods that touch the field are synchronized on the manager, and the alias methods delegate to
 * them.
 */
package com.peltevan.direct.library.channel;

import android.content.Context;

import com.peltevan.direct.library.channel.callback.ChannelMessage;
import com.peltevan.direct.library.channel.callback.ConnectionListener;
import com.peltevan.direct.library.channel.callback.MessageListener;
import com.peltevan.direct.library.channel.callback.SendCallback;
import com.peltevan.direct.library.channel.callback.SessionCallback;
import com.peltevan.direct.library.channel.link.LinkChannel;

/**
 * Runs the live room's message session over the long-connection channel: connect, log in with the
 * user, enter the room, then send and receive; leaving the room releases the connection.
 */
public class ChannelManager {

    private static final ChannelManager INSTANCE = new ChannelManager();

    /**
     * Null before any session and after leaving; every forwarding method checks it first.
     */
    private ChannelBase channel;

    public static ChannelManager getInstance() {
        return INSTANCE;
    }

    /**
     * Connects and, once connected, binds the user and subscribes to the room; the callback gets
     * the room result or the first failure. A session whose builder turns no channel on fails at
     * once.
     */
    public synchronized void enterLiveRoomSession(Context context, final ChannelSessionBuilder builder, final String userId,
                                                  final String userSign, final String liveRoomId, final int identityType,
                                                  final SessionCallback callback) {
        // If the builder has neither enabled nor linkVoip set, the caller gets code -1 at once and
        // no channel is created.
        if (!builder.enabled && !builder.linkVoip) {
            if (callback != null) {
                callback.onError("", -1, "no channel enabled");
            }
            return;
        }
        // A LinkChannel is used whichever of the two flags is on, and the field points to it
        // before it has connected.
        final ChannelBase link = new LinkChannel();
        channel = link;
        // A one-element array lets the anonymous callback flip the flag; it limits login to the
        // first connect.
        final boolean[] entered = {false};
        link.init(context, builder, new SessionCallback() {
            @Override
            public void onSuccess(String name) {
                ConnectionListener listener = builder.getConnectionListener();
                if (listener != null) {
                    listener.onConnected(name);
                }
                // Later connects, such as after a drop, only reach the connection listener; login
                // and room entry are not repeated.
                if (entered[0]) {
                    return;
                }
                entered[0] = true;
                link.login(userId, userSign, new SessionCallback() {
                    @Override
                    public void onSuccess(String name) {
                        // The room result goes straight to the caller's callback, which may be
                        // null.
                        link.enterLiveRoom(liveRoomId, identityType, callback);
                    }

                    @Override
                    public void onError(String name, int code, String message) {
                        // A login failure ends the sequence, and the room is never entered.
                        if (callback != null) {
                            callback.onError(name, code, message);
                        }
                    }
                });
            }

            @Override
            public void onError(String name, int code, String message) {
                // A connection error reaches only the connection listener; the caller's callback
                // hears nothing from this path.
                ConnectionListener listener = builder.getConnectionListener();
                if (listener != null) {
                    listener.onDisconnected(name, code, message);
                }
            }
        });
    }

    public void login(Context context, ChannelSessionBuilder builder, String userId, String userSign, String liveRoomId,
                      int identityType, SessionCallback callback) {
        // Same as enterLiveRoomSession with the same arguments.
        enterLiveRoomSession(context, builder, userId, userSign, liveRoomId, identityType, callback);
    }

    public synchronized void leaveLiveRoomSession(String liveRoomId, SessionCallback callback) {
        if (channel == null) {
            return;
        }
        // Leave runs before logout and both get the same callback, so that callback can be
        // answered twice.
        channel.leaveLiveRoom(liveRoomId, callback);
        channel.logout(callback);
        // Cleared after both calls, so later sends fail at once and listener calls do nothing.
        channel = null;
    }

    public void quitGroup(String groupId, SessionCallback callback) {
        // The group id is passed on as the room id.
        leaveLiveRoomSession(groupId, callback);
    }

    public synchronized void sendMessage(ChannelMessage message, SendCallback callback) {
        // Without a session the callback gets -1; with a null callback the message is dropped with
        // no signal.
        if (channel == null) {
            if (callback != null) {
                callback.onFailure(-1, "no channel session");
            }
            return;
        }
        channel.sendMessage(message, callback);
    }

    public synchronized void addMessageListener(MessageListener listener) {
        // A listener added while there is no channel is not kept for a later session, so register
        // listeners after entering the room.
        if (channel != null) {
            channel.addMessageListener(listener);
        }
    }

    public synchronized void removeMessageListener(MessageListener listener) {
        if (channel != null) {
            channel.removeMessageListener(listener);
        }
    }
}
