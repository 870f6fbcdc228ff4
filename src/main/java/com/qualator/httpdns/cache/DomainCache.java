package com.qualator.httpdns.cache;

import com.qualator.httpdns.model.Domain;

/**
 * Host-keyed store of resolved domains.
 */
public interface DomainCache {

    void clear();

    Domain get(String host);

    boolean contains(String host);

    void put(Domain domain);

    void remove(String host);

    /**
     * The network is gone: entries are kept per network, so the cache moves to the current one.
     */
    void onNetworkUnavailable();

}
