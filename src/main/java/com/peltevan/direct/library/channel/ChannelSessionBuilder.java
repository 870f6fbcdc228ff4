package com.peltevan.direct.library.channel;

import com.peltevan.direct.library.channel.callback.ChannelStateListener;
import com.peltevan.direct.library.channel.callback.ConnectionListener;
import com.peltevan.direct.library.channel.callback.ErrorListener;
import com.peltevan.direct.library.channel.callback.ForceOfflineListener;

/**
 * Settings and listeners of one channel session.
 */
public class ChannelSessionBuilder {

    /** The long-connection channel is on for this session (both names are set by callers). */
    public boolean enabled;
    public boolean linkVoip;
    /** The session is the anchor's: joining a room asks the backend to kick the user's other sessions. */
    public boolean isPA;

    private ChannelStateListener stateListener;
    private ErrorListener errorListener;
    private ConnectionListener connectionListener;
    private ForceOfflineListener forceOfflineListener;

    public ChannelSessionBuilder setStateListener(ChannelStateListener listener) {
        this.stateListener = listener;
        return this;
    }

    public ChannelSessionBuilder setChannelStateListener(ChannelStateListener listener) {
        return setStateListener(listener);
    }

    public ChannelSessionBuilder setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
        return this;
    }

    public ChannelSessionBuilder setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
        return this;
    }

    public ChannelSessionBuilder setForceOfflineListener(ForceOfflineListener listener) {
        this.forceOfflineListener = listener;
        return this;
    }

    public ErrorListener getErrorListener() {
        return errorListener;
    }

    public ConnectionListener getConnectionListener() {
        return connectionListener;
    }

    public ForceOfflineListener getForceOfflineListener() {
        return forceOfflineListener;
    }
}
