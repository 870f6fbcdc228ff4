/*
 * Callback reporting that a named channel connected, or disconnected with code and message.
 */
package com.peltevan.direct.library.channel.callback;

public interface ConnectionListener {

    void onConnected(String channel);

    void onDisconnected(String channel,int code,String message);

}
