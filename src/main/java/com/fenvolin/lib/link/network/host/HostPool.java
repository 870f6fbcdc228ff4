/*
 * Contract for a pool of server addresses that can be listed, added to and removed from.
 */
package com.fenvolin.lib.link.network.host;

import java.util.List;

/**
 * IP 池
 */
public interface HostPool {
    List<ServerAddress> getHosts();

    void addHost(ServerAddress serverAddresses);

    void removeHost(ServerAddress host);
}
