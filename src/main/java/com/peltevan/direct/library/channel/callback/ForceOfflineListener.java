/*
 * Callback telling the user of a channel they were forced offline, with reason and code.
 */
package com.peltevan.direct.library.channel.callback;

public interface ForceOfflineListener {

    void onForceOffline(String channel, String reason, int code);
}
