/*
 * Process-wide singleton that owns one HttpDnsCore and forwards every public call to it with no
 * logic of its own. Callers reach configuration, server IP storage, the domain cache, the enabled
 * flag, resolve URLs and domain lookup through getInstance, so all share the core's state.
 */
package com.qualator.httpdns.core;

import android.content.Context;

import com.jalnelix.android.lib.adaptee.AdapteeManager;
import com.qualator.httpdns.model.Domain;
import com.qualator.httpdns.cache.DomainCache;

/**
 * =======================================================
 * Announce：管理器
 * <br/>
 * =======================================================
 */
public class HttpDNSManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed manager
     * to other threads.
     */
    private static volatile HttpDNSManager instance;
    private HttpDnsCore core;

    /**
     * The first check skips the lock once created; the second, inside the lock, stops two racing
     * threads from each building an instance.
     */
    public static HttpDNSManager getInstance() {
        if (instance == null) {
            synchronized (HttpDNSManager.class) {
                if (instance == null) {
                    instance = new HttpDNSManager();
                }
            }
        }
        return instance;
    }

    /**
     * The core is made once here and never replaced, so each delegating method hits the same
     * object.
     */
    private HttpDNSManager() {
        core = new HttpDnsCore();
    }

    public AdapteeManager getAdapteeManager() {
        return core.getAdapteeManager();
    }

    public boolean isDebugMode() {
        return core.isDebugMode();
    }

    public String getHttpDnsHost() {
        return core.getHttpDnsHost();
    }

    public String getCacheName() {
        return core.getCacheName();
    }

    public String getPackageName() {
        return core.getPackageName();
    }

    public String getAppVersion() {
        return core.getAppVersion();
    }

    public String getNetworkType() {
        return core.getNetworkType();
    }

    public String getEmptyTag() {
        return core.getEmptyTag();
    }

    public void saveServerIp(String ip) {
        core.saveServerIp(ip);
    }

    public String loadServerIp() {
        return core.loadServerIp();
    }

    public void clearServerCache() {
        core.clearServerCache();
    }

    public DomainCache getDomainCache() {
        return core.getDomainCache();
    }

    public Context getContext() {
        return core.getContext();
    }

    public boolean isHttpDnsEnabled() {
        return core.isHttpDnsEnabled();
    }

    /**
     * Writes are serialized on this manager's monitor; isHttpDnsEnabled and the other readers take
     * no lock.
     */
    public synchronized void setEnabled(boolean state) {
        core.setHttpDnsEnabled(state);
    }

    public String getResolveUrl() {
        // Delegates to the core's getResolveUrlIfEnabled, not a plain getter, so the result
        // depends on the enabled flag.
        return core.getResolveUrlIfEnabled();
    }

    public String getResolveUrlByIp() {
        return core.getResolveUrlByIp();
    }

    /**
     * 初始化运行方式
     */
    public void init(Context context, DnsConfig config) {
        core.init(context, config);
    }

    /**
     * 获取域名
     */
    public Domain getDomain(String domain) {
        return core.getDomain(domain);
    }

    public void preLoadAll() {
        core.preLoadAll();
    }
}
