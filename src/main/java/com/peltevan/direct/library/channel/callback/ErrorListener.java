/*
 * Error callback taking code, message and channel name; LinkChannel also routes library logs here.
 */
package com.peltevan.direct.library.channel.callback;

public interface ErrorListener {

    void onError(int code,String message,String channel);

}
