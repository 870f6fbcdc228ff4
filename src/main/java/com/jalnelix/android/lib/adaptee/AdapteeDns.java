package com.jalnelix.android.lib.adaptee;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Resolves host names for the HTTP stack; null means "ask the system".
 */
public interface AdapteeDns {
    List<InetAddress> resolve(String hostname) throws UnknownHostException;

    List<InetAddress> getResolved(String hostname);

    void reset();
}
