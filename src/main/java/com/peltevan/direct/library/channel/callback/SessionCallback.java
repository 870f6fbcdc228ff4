/*
 * Result of a session step such as login or entering a room, naming the channel.
 */
package com.peltevan.direct.library.channel.callback;

public interface SessionCallback {

    void onSuccess(String channel);

    void onError(String channel,int code,String message);
}
