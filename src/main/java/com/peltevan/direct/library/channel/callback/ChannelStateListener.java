/*
 * Callback type with no methods; the demo passes an empty anonymous instance.
 */
package com.peltevan.direct.library.channel.callback;

public interface ChannelStateListener {
}
