/*
 * Keeps resolved domains in a preferences file as one JSON string per host. Each key is prefixed
 * with the current network key, so every network has its own entries. Every operation reads the
 * file name from the HttpDNS manager at call time and builds its key through buildKey. Calling
 * onNetworkUnavailable refreshes the network key, so later reads and writes address the new
 * network's entries while the old entries stay in the file.
 */
package com.qualator.httpdns.cache.impl;

import android.content.Context;

import com.qualator.httpdns.cache.DomainCache;
import com.qualator.httpdns.core.HttpDNSManager;
import com.qualator.httpdns.model.Domain;
import com.qualator.httpdns.network.NetworkManager;
import com.qualator.httpdns.util.Logger;
import com.qualator.httpdns.util.PrefsUtil;
import com.qualator.httpdns.util.UrlUtil;

/**
 * Stores each domain as JSON in the preferences file named by the manager's cache name, keyed per
 * network.
 */
public class SharedPrefsDomainCache implements DomainCache {

    private Context context;

    public SharedPrefsDomainCache(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can't be null");
        }
        // Only the application context is kept, so the cache does not hold a shorter-lived
        // context.
        this.context = context.getApplicationContext();
    }

    @Override
    public void clear() {
        if (context == null) {
            return;
        }
        Logger.log("filename:" + HttpDNSManager.getInstance().getCacheName() + "[SharedPreferencesCache]=>clear()");
        PrefsUtil.clear(context, HttpDNSManager.getInstance().getCacheName());
    }

    @Override
    public Domain get(String host) {
        if (context == null) {
            return null;
        }
        Logger.log("filename:" + HttpDNSManager.getInstance().getCacheName() + "[SharedPreferencesCache]=>get()=>" + host);
        String value = PrefsUtil.getString(context, HttpDNSManager.getInstance().getCacheName(), buildKey(host));
        // A null or empty stored value, or JSON that fails to parse, gives null.
        Domain domain = parseDomain(value);
        Logger.log("filename:[SharedPreferencesCache]=>get()=>parse=>" + domain);
        return domain;
    }

    @Override
    public boolean contains(String host) {
        if (context == null) {
            return false;
        }
        return PrefsUtil.contains(context, HttpDNSManager.getInstance().getCacheName(), buildKey(host));
    }

    @Override
    public void put(Domain domain) {
        if (context == null) {
            return;
        }
        Logger.log("filename:" + HttpDNSManager.getInstance().getCacheName() + "[SharedPreferencesCache]=>put()=>" + domain);
        if (domain != null) {
            // The passed domain itself is modified: it is stamped with the current network key and
            // the time in whole seconds, so 123456 ms becomes 123.
            domain.sp = NetworkManager.getInstance(context).getNetworkKey();
            domain.lastTime = System.currentTimeMillis() / 1000;
            // The key comes from domain.host, so a later get with that host on the same network
            // reads this entry.
            PrefsUtil.putString(context, HttpDNSManager.getInstance().getCacheName(), buildKey(domain.host), SharedPrefsDomainCache.toJsonString(domain));
            Logger.log("[SharedPreferencesCache]=>put()=>put domain success => " + domain);
        }
    }

    @Override
    public void remove(String host) {
        if (context == null) {
            return;
        }
        String key = buildKey(host);
        PrefsUtil.remove(context, HttpDNSManager.getInstance().getCacheName(), key);
        Logger.log("filename:" + HttpDNSManager.getInstance().getCacheName() + "[SharedPreferencesCache]=>remove()=>" + key + " => " + host);
    }

    @Override
    public void onNetworkUnavailable() {
        if (context == null) {
            return;
        }
        // Only the network key is recomputed; entries written under the previous key are neither
        // moved nor deleted.
        NetworkManager.getInstance(context).refresh();
    }

    /**
     * Example: with network key K and a host that UrlUtil.extractHost reduces to h, the key is
     * K-h.
     */
    private String buildKey(String host) {
        String hostName = UrlUtil.extractHost(host);
        String networkKey = NetworkManager.getInstance(context).getNetworkKey();
        String key = networkKey + "-" + hostName;
        Logger.log("filename:" + HttpDNSManager.getInstance().getCacheName() + "[SharedPreferencesCache]=>getKey()=>" + key);
        return key;
    }

    /**
     * Null or empty input and any parse failure give null; a failure only prints its stack trace.
     */
    public static Domain parseDomain(String value) {
        if (value == null || value.equals("")) {
            return null;
        }
        try {
            return HttpDNSManager.getInstance().getAdapteeManager().getJsonConverter()
                    .parseToObject(Domain.class, value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJsonString(Domain domain) {
        if (domain == null) {
            return null;
        }
        try {
            return HttpDNSManager.getInstance().getAdapteeManager().getJsonConverter()
                    .toUglyJSONString(domain);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
