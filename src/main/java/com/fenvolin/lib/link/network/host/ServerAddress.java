/*
 * Mutable server endpoint with default weight, connect count and timeout values; it is valid only
 * when host is non-empty and port is positive.
 */
package com.fenvolin.lib.link.network.host;

import android.text.TextUtils;

/**
 * 服务器地址
 */

public class ServerAddress {
    public String host;
    public int port;
    public int weight = 10;
    public int connectCount = 2;

    public int timeout = 10000;

    public boolean isValid() {
        return !TextUtils.isEmpty(host) && port > 0;
    }

    @Override
    public String toString() {
        return "host: " + host + ", port: " + port + ", weight:" + weight + ", connectCount:" + connectCount;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServerAddress)) {
            return false;
        }
        ServerAddress t = (ServerAddress) o;
        // A null host is compared safely; equality ignores weight, connectCount and timeout.
        return TextUtils.equals(host, t.host) && port == t.port;
    }

    @Override
    public int hashCode() {
        // This matches equals on host and port: a null or empty host hashes to 0, and host "a"
        // with port 80 gives "a".hashCode() + 80.
        if (TextUtils.isEmpty(host)) {
            return 0;
        } else {
            return host.hashCode() + port;
        }
    }
}
