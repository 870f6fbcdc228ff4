/*
 * Resolves hostnames through an HTTP DNS service for an Android app and keeps the answers in a
 * persistent domain cache. init sets up the JSON converter, the optional monitor, the cache, the
 * provider and the connectivity receiver, marks the instance initialized, then whitelists the
 * configured domains and preloads them. Most public methods return a fallback until that flag is
 * set. getDomain serves cached entries; on a miss or an expiry a preload groups names into batches
 * of up to five and hands each batch to a DomainLoadTask on a thread pool. The queryingDomains set
 * is filled before a batch is submitted and emptied by the task, so a name is not requested twice
 * at once.
 */
package com.qualator.httpdns.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.adaptee.AdapteeManager;
import com.jalnelix.android.lib.adapter.FastjsonConverter;
import com.jalnelix.android.lib.adapter.GsonConverter;
import com.jalnelix.android.lib.adapter.JacksonConverter;
import com.jalnelix.android.lib.adapter.LogMonitor;
import com.jalnelix.android.lib.adapter.MonitorAdapter;
import com.jalnelix.android.lib.adapter.MonitorEventReporter;
import com.jalnelix.android.lib.adapter.MonitorReporter;
import com.qualator.httpdns.cache.DomainCache;
import com.qualator.httpdns.cache.impl.SharedPrefsDomainCache;
import com.qualator.httpdns.http.impl.UrlConnectionHttpClient;
import com.qualator.httpdns.network.NetworkManager;
import com.qualator.httpdns.config.HttpDNSAPM;
import com.qualator.httpdns.config.HttpDNSConfig;
import com.qualator.httpdns.config.HttpDNSEnvironment;
import com.qualator.httpdns.config.HttpDNSJSON;
import com.qualator.httpdns.model.Domain;
import com.qualator.httpdns.model.Ip;
import com.qualator.httpdns.provider.DnsProvider;
import com.qualator.httpdns.provider.impl.HttpDnsProvider;
import com.qualator.httpdns.util.JoinUtil;
import com.qualator.httpdns.util.Logger;
import com.qualator.httpdns.util.NetworkUtil;
import com.qualator.httpdns.util.PrefsUtil;
import com.qualator.httpdns.util.ThreadPoolHelper;
import com.qualator.httpdns.util.UrlUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

class HttpDnsCore {

    private DnsConfig config;
    private BroadcastReceiver networkReceiver;

    private AdapteeManager adapteeManager;
    private DnsProvider requester;
    private DomainCache domainCache;
    private Context appContext;
    private boolean initialized = false;
    private boolean mainProcess = true;
    /**
     * Holds host names, not URLs, since addWhiteDomain stores only the extracted host; preLoadAll
     * copies this set before batching.
     */
    private Set<String> whiteDomains = new HashSet<>();
    /**
     * Holds the names in a submitted batch. It is a concurrent set because DomainLoadTask removes
     * names on pool threads while preLoadDomains reads and adds them on the caller's thread.
     */
    private ConcurrentSkipListSet<String> queryingDomains = new ConcurrentSkipListSet<>();
    /**
     * When true, isExpired reports an expired entry as usable, so getDomain returns the old data
     * while a refresh runs.
     */
    private boolean useStaleCache = true;
    private boolean httpDnsEnabled = true;
    /**
     * 72 hours in milliseconds (72 × 3,600,000 = 259,200,000). clearExpiredCache compares it with
     * the time since the last successful resolve.
     */
    public long cacheTtl = 72 * 60 * 60 * 1000;

    /*init start  */


    public AdapteeManager getAdapteeManager() {
        return adapteeManager;
    }

    public boolean isDebugMode() {
        if (!initialized) {
            return false;
        }
        return config.isDebugMode();
    }

    /**
     * Before init these getters do not read config, which is only assigned in init; they return
     * fixed values or use the ONLINE environment instead.
     */
    public String getHttpDnsHost() {
        if (!initialized) {
            return "httpdns.api.example";
        }
        return HttpDNSConfig.getHost(appContext, config.getEnv());
    }

    public String getResolveUrl() {
        if (!initialized) {
            return "http://203.0.113.1/dns/multi_resolve";
        }
        return HttpDNSConfig.getUrl(appContext, config.getEnv());
    }

    public String getCacheName() {
        if (!initialized) {
            return HttpDNSConfig.getCacheName(appContext, HttpDNSEnvironment.ONLINE);
        }
        return HttpDNSConfig.getCacheName(appContext, config.getEnv());
    }

    public String getCacheSpName() {
        if (!initialized) {
            return HttpDNSConfig.getServerCacheName(appContext, HttpDNSEnvironment.ONLINE);
        }
        return HttpDNSConfig.getServerCacheName(appContext, config.getEnv());
    }

    public String getTimeSpName() {
        if (!initialized) {
            return HttpDNSConfig.getTimeCacheName(appContext, HttpDNSEnvironment.ONLINE);
        }
        return HttpDNSConfig.getTimeCacheName(appContext, config.getEnv());
    }

    public String[] getDomains() {
        return HttpDNSConfig.getDomains(appContext, config.getEnv());
    }

    public String buildResolveUrl(String ip) {
        return String.format("http://%s/dns/multi_resolve", ip);
    }

    public String getPackageName() {
        if (!initialized) {
            return null;
        }
        return appContext.getPackageName();
    }


    /**
     * Returns null before init and the package's versionName otherwise. It returns "unknown" when
     * the package manager or package info is missing or any lookup throws.
     */
    public String getAppVersion() {
        if (!initialized) {
            return null;
        }
        try {
            PackageManager packageManager = appContext.getPackageManager();  // 获取packagemanager
            if (packageManager == null) {
                return "unknown";
            }
            PackageInfo info = packageManager.getPackageInfo(appContext.getPackageName(), 0);  // 获取package信息
            if (info == null) {
                return "unknown";
            }
            return info.versionName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return "unknown";
        }
    }

    /**
     * Type 1 maps to "wifi" whatever the operator. Any other type falls through to the operator
     * code, where only 3, 4 and 5 have labels; for example, type 0 with operator 4 yields
     * "mobile".
     */
    public String getNetworkType() {
        if (!initialized) {
            return "unknown";
        }
        int type = NetworkUtil.getNetworkType(appContext);
        int operatorType = NetworkUtil.getOperatorType(appContext);
        switch (type) {
            case 1:
                return "wifi";
            default:
                switch (operatorType) {
                    case 3:
                        return "telecom";
                    case 4:
                        return "mobile";
                    case 5:
                        return "unicom";
                    default:
                        return "unknown";
                }
        }
    }

    /**
     * Stores the raw IP under key "compass" in the server-cache prefs file; loadServerIp reads the
     * same key and clearServerCache wipes the whole file. A null or empty IP is ignored, so a
     * blank value never replaces a saved one.
     */
    public void saveServerIp(String ip) {
        if (!initialized) {
            return;
        }
        if (ip == null || ip.equals("")) {
            return;
        }
        PrefsUtil.putString(appContext, getCacheSpName(), "compass", ip);
        Logger.log("put http dns server cache:" + ip);
    }

    public String loadServerIp() {
        if (!initialized) {
            return null;
        }
        String ip = PrefsUtil.getString(appContext, getCacheSpName(), "compass", null);
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        // The stored IP is wrapped into a full resolve URL, so a saved value X becomes the
        // multi_resolve endpoint on host X.
        String value = buildResolveUrl(ip);
        Logger.log("get from http dns server cache:" + value);
        return value;
    }

    public void clearServerCache() {
        if (!initialized) {
            return;
        }
        PrefsUtil.clear(appContext, getCacheSpName());
    }

    /**
     * Matches the configured HTTP DNS host without regard to case. DomainLoadTask uses it to pick
     * out the service's own entry in a resolve result.
     */
    public boolean isHttpDnsHost(String host) {
        if (!initialized) {
            return false;
        }
        if (host == null || host.equals("")) {
            return false;
        }
        if (!host.equalsIgnoreCase(getHttpDnsHost())) {
            return false;
        }
        return true;
    }

    public void saveLastUpdateTime() {
        if (!initialized) {
            return;
        }
        // Saved as a decimal string of epoch milliseconds after each non-null resolve result;
        // clearExpiredCache parses it back.
        PrefsUtil.putString(appContext, getTimeSpName(), "last_update_time", String.valueOf(System.currentTimeMillis()));
    }

    public void clearExpiredCache() {
        if (!initialized) {
            return;
        }
        try {
            // A missing timestamp defaults to "0", so on first run now − 0 exceeds cacheTtl and
            // the domain cache is cleared. An unparsable value throws NumberFormatException, which
            // the catch absorbs, and the cache is left as it is.
            String lastUpdateTime = PrefsUtil.getString(appContext, getTimeSpName(), "last_update_time", "0");
            long time = Long.parseLong(lastUpdateTime);
            long now = System.currentTimeMillis();
            if ((now - time) >= cacheTtl) {
                // delete all cache
                if (domainCache != null) {
                    Logger.log("[CoreDNS]=>maybeDeleteCache()=>delete cache");
                    domainCache.clear();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*init end  */

    /*query start  */

    private boolean isQuerying(String domain) {
        boolean querying = queryingDomains.contains(domain);
        Logger.log("[CoreDNS]=>isQuery()=>" + querying);
        return querying;
    }

    private void addQuery(List<String> domains) {
        Logger.log("[CoreDNS]=>addQuery()=>" + domains);
        queryingDomains.addAll(domains);
    }

    private boolean removeQuery(List<String> domains) {
        Logger.log("[CoreDNS]=>removeQuery()=>" + domains);
        return queryingDomains.removeAll(domains);
    }

    /**
     * Each argument may be a full URL. Only its extracted host is stored, and an entry whose host
     * comes back empty is dropped. init calls this only after setting initialized, because the
     * early return would otherwise discard the configured domains.
     */
    public void addWhiteDomain(String... urls) {
        if (!initialized) {
            return;
        }
        if (urls != null) {
            for (String url : urls) {
                String host = UrlUtil.extractHost(url);
                if (!TextUtils.isEmpty(host)) {
                    whiteDomains.add(host);
                    Logger.log("[CoreDNS]=>addWhiteDomain()" + host);
                }
            }
        }
    }

    /**
     * A host qualifies in one of three ways, checked in order: it is the HTTP DNS host, it is in
     * whiteDomains, or it has an unexpired cache entry. Cache times are in seconds: an entry with
     * lastTime 1000 and ttl 600 is accepted up to second 1600. From 1601 the entry is removed from
     * the cache as a side effect and the host is rejected.
     */
    public boolean isWhiteDomain(String url) {
        if (!initialized) {
            return false;
        }
        String host = UrlUtil.extractHost(url);
        if (TextUtils.equals(getHttpDnsHost(), host)) {
            Logger.log("[CoreDNS]=>isWhiteDomain=>httpdns host");
            return true;
        }
        for (String domain : whiteDomains) {
            if (domain != null && domain.equals(host)) {
                Logger.log("[CoreDNS]=>isWhiteDomain=>inner host");
                return true;
            }
        }
        if (this.domainCache != null && this.domainCache.contains(host)) {
            Domain domain = this.domainCache.get(host);
            long currentTime = System.currentTimeMillis() / 1000;
            if (currentTime - domain.lastTime > domain.ttl) {
                this.domainCache.remove(host);
                Logger.log("[CoreDNS]=>isWhiteDomain=>cache host==>expired==>not use");
                return false;
            }
            Logger.log("[CoreDNS]=>isWhiteDomain=>cache host");
            return true;
        }
        return false;
    }

    public DomainCache getDomainCache() {
        return domainCache;
    }

    public Context getContext() {
        return appContext;
    }

    public DnsProvider getRequester() {
        return requester;
    }

    public boolean isHttpDnsEnabled() {
        if (!httpDnsEnabled) {
            Logger.log("[CoreDNS]=>isEnableHttpDNS()=>false");
        }
        return httpDnsEnabled;
    }

    /**
     * Shares the instance lock with preLoadDomains. In debug mode, disabling prints a stack trace
     * that shows the caller. Disabling clears the whole domain cache; enabling reloads every
     * whitelisted domain through preLoadAll.
     */
    public synchronized void setHttpDnsEnabled(boolean enable) {
        if (!initialized) {
            return;
        }
        if (!enable && isDebugMode()) {
            new Throwable().fillInStackTrace().printStackTrace();
        }
        this.httpDnsEnabled = enable;
        if (!this.httpDnsEnabled) {
            this.domainCache.clear();
        } else {
            preLoadAll();
        }
    }

    public boolean isUseStaleCache() {
        return useStaleCache;
    }

    public String getResolveUrlIfEnabled() {
        if (!initialized) {
            return null;
        }
        return getResolveUrl();
    }

    /**
     * Resolves the HTTP DNS host through the system resolver and builds a resolve URL from the
     * address returned, so the service can be reached by IP. Any failure, including an unknown
     * host, yields null.
     */
    public String getResolveUrlByIp() {
        if (!initialized) {
            return null;
        }
        try {
            InetAddress inetAddress = InetAddress.getByName(getHttpDnsHost());
            String ip = inetAddress.getHostAddress();
            String url = buildResolveUrl(ip);
            Logger.log("[CoreDNS]=>getHttpDnsFromUDP()=>httpdns host " + getHttpDnsHost() + " has replaced with udp ip =>" + url);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /*query end  */

    /*util  start  */

    private void registerNetworkReceiver(Context context, BroadcastReceiver receiver) {
        // Listens only for CONNECTIVITY_ACTION. A null context or receiver skips registration.
        if (context != null && receiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(receiver, filter);
        }
    }

    /*util  end */


    public void init(Context context, DnsConfig configuration) {
        if (context == null) {
            throw new IllegalArgumentException("context can't be null");
        }
        if (configuration == null) {
            throw new IllegalArgumentException("configuration can't be null");
        }

        // A new AdapteeManager is created on every init. The JSON type must be one of the three
        // known values, or init throws before the context, config or cache are assigned.
        adapteeManager = new AdapteeManager();
        int jsonType = configuration.getJsonType();
        if (jsonType == HttpDNSJSON.FASTJSON) {
            adapteeManager.setJsonConverter(new FastjsonConverter());
        } else if (jsonType == HttpDNSJSON.GSON) {
            adapteeManager.setJsonConverter(new GsonConverter());
        } else if (jsonType == HttpDNSJSON.JACKSON) {
            adapteeManager.setJsonConverter(new JacksonConverter());
        } else {
            throw new IllegalArgumentException("json type invalid");
        }
        int monitorType = configuration.getMonitorType();
        // A value of -1 means no monitor, and the AdapteeManager is left without one. Any other
        // value outside the four known types is rejected.
        if (monitorType != -1) {
            if (monitorType == HttpDNSAPM.HANGZHOU) {
                adapteeManager.setMonitor(new MonitorReporter(configuration.isDebugMode()));
            } else if (monitorType == HttpDNSAPM.BEIJING) {
                adapteeManager.setMonitor(new MonitorAdapter(configuration.isDebugMode()));
            } else if (monitorType == HttpDNSAPM.CONSOLE) {
                adapteeManager.setMonitor(new LogMonitor());
            } else if (monitorType == HttpDNSAPM.UNIVERSAL) {
                adapteeManager.setMonitor(new MonitorEventReporter(configuration.isDebugMode()));
            } else {
                throw new IllegalArgumentException("apm type invalid");
            }
        }

        // Keeps the application context rather than the caller's context, which may be
        // short-lived; the cache and the receiver registration both use it.
        appContext = context.getApplicationContext();
        config = configuration;
        domainCache = new SharedPrefsDomainCache(appContext);
        requester = new HttpDnsProvider(new UrlConnectionHttpClient());
        networkReceiver = new NetworkStateReceiver();
        // Evaluated once here. When it is false, preLoadAll returns at once, so a secondary
        // process never starts a bulk preload.
        mainProcess = checkMainProcess(appContext);

        registerNetworkReceiver(appContext, networkReceiver);
        NetworkManager.getInstance(appContext).refresh();

        // Must be set before the three calls below, because each of them returns immediately while
        // initialized is false.
        initialized = true;

        addWhiteDomain(getDomains());
        clearExpiredCache();
        preLoadAll();
    }

    /**
     * Returns a usable cached Domain or null; null tells the caller to connect by URL. Each
     * rejection is reported to MonitorManager with a reason and a time of -1, while a hit reports
     * the elapsed milliseconds. The argument may be a URL, because isWhiteDomain and the cache
     * lookup both extract the host first.
     */
    public Domain getDomain(String host) {
        if (!initialized) {
            return null;
        }
        Logger.log("[CoreDNS]=>getDomain()");
        long startTimestamp = System.currentTimeMillis();
        if (!isHttpDnsEnabled()) {
            MonitorManager.reportCacheHit(host, false, -1, "disable httpdns");
            return null;
        }
        if (isProxyExist()) {
            MonitorManager.reportCacheHit(host, false, -1, "proxy exist");
            return null;
        }
        if (!isWhiteDomain(host)) {
            Log.e("HttpDns", "Host is not in white domains,use url to connect");
            MonitorManager.reportCacheHit(host, false, -1, "not WhiteDomain");
            return null;
        }
        String hostName = UrlUtil.extractHost(host);
        Domain domain = domainCache.get(hostName);
        // An existing entry goes through isExpired, which queues its own refresh. A missing entry
        // queues a load below and returns null, so only a later call for that name can hit the
        // cache.
        if (domain != null) {
            if (!isExpired(domain)) {
                long endTimestamp = System.currentTimeMillis();
                MonitorManager.reportCacheHit(host, true, (int) (endTimestamp - startTimestamp), "cache hit");
                return domain;
            }
        } else {
            MonitorManager.reportCacheHit(host, false, -1, "cache not exist,need load from network");
            preLoad(host);
        }
        return null;
    }

    /**
     * Returns in a non-main process. It copies whiteDomains into a list, so the batch builder
     * works on a snapshot rather than the live set.
     */
    public void preLoadAll() {
        if (!initialized || !mainProcess) {
            return;
        }
        Logger.log("[CoreDNS]=>preLoadAll()");
        if (!isHttpDnsEnabled()) {
            return;
        }
        List<String> list = new ArrayList<>();
        list.addAll(whiteDomains);
        preLoadDomains(list);
    }

    /**
     * Wraps the names and defers to preLoadDomains. getDomain calls it on a miss and isExpired
     * calls it on an expiry.
     */
    public void preLoad(String... hosts) {
        if (!initialized) {
            return;
        }
        preLoadDomains(Arrays.asList(hosts));
    }

    /**
     * Builds batches for DomainLoadTask. The HTTP DNS host is queued first when it has no cache
     * entry or an expired one, and it counts toward the batch size. Each input is then reduced to
     * its host. Names that are not white, or are already being queried, are skipped, as is a
     * cached entry with no IPs that is still within its TTL. All other names are queued, including
     * cached entries that have IPs.
     */
    public synchronized void preLoadDomains(List<String> hosts) {
        if (!initialized) {
            return;
        }
        Logger.log("[CoreDNS]=>preLoadDomains()");
        if (!isHttpDnsEnabled()) {
            return;
        }
        if (hosts == null || hosts.size() == 0) {
            Logger.log("[CoreDNS]=>preLoadDomains()=>the domains is empty,return ");
            return;
        }

        List<String> tempQueryList = new ArrayList<>();
        int count = 0;

        String url = getHttpDnsHost();
        Domain serverDomain = domainCache.get(url);

        if (serverDomain == null) {
            if (!isQuerying(url)) {
                tempQueryList.add(url);
                count++;
            } else {
                Logger.log("[CoreDNS]=>preLoadDomains()=>is querying=>" + url);
            }
        } else {
            long currentTime = System.currentTimeMillis() / 1000;
            if (currentTime - serverDomain.lastTime > serverDomain.ttl) {
                if (!isQuerying(url)) {
                    tempQueryList.add(url);
                    count++;
                } else {
                    Logger.log("[CoreDNS]=>preLoadDomains()=>is querying=>" + url);
                }
            }
        }
        for (int i = 0, size = hosts.size(); i < size; i++) {

            String host = hosts.get(i);
            host = UrlUtil.extractHost(host);

            if (isWhiteDomain(host)) {
                if (isQuerying(host)) {
                    Logger.log("[CoreDNS]=>preLoadDomains()=>is querying=>" + host);
                    continue;
                }
                boolean passed = false;
                if (domainCache != null) {
                    Domain domain = domainCache.get(host);
                    // An entry with no IPs that is still within its TTL works as a negative cache.
                    // For example, lastTime 100, ttl 60 and now 130 leave 30 seconds, so the host
                    // is not requested again.
                    if (domain != null && (domain.ips == null || domain.ips.length == 0)) {
                        long currentTime = System.currentTimeMillis() / 1000;
                        long costTime = currentTime - domain.lastTime;
                        if (costTime < domain.ttl) {
                            passed = true;
                            Logger.log("[CoreDNS]=>preLoadDomains()=>ips is empty=>time remains=>" + (domain.ttl - costTime));
                        }
                    }
                }
                if (passed) {
                    continue;
                }

                tempQueryList.add(host);
                count++; // 1.count为控制请求批次  2.注意index关系  3.两个位置都有加操作
                // With five or more input names, a batch is sent each time count reaches 5. For
                // example, 7 eligible hosts plus the server host give a batch of 5 (the server
                // plus 4 hosts) here and a batch of 3 after the loop.
                if (count >= 5) {
                    if (hosts.size() >= 5) {
                        // The names are marked as querying before the task is submitted, so a
                        // concurrent call sees them at once, even before the pool starts the task.
                        addQuery(tempQueryList);
                        submitLoadTask(tempQueryList);
                        tempQueryList = new ArrayList<>();
                        count = 0;
                    }
                }
            } else {
                Logger.log("[CoreDNS]=>preLoadDomains()=>domain not in white,domain not add ==> " + host);
            }
        }
        // When hosts has five or more entries, count is below 5 after the loop because reaching 5
        // resets it. This block sends the leftover names, if there are any.
        if (count <= 5) {
            if (hosts.size() >= 5) {
                if (tempQueryList.size() == 0) {
                    return;
                }
                addQuery(tempQueryList);
                submitLoadTask(tempQueryList);
            }
        }
        // With fewer than five inputs nothing is sent inside the loop. Everything gathered, at
        // most the server host plus four names, goes out here as one batch.
        if (hosts.size() < 5) {
            if (tempQueryList.size() == 0) {
                return;
            }
            addQuery(tempQueryList);
            submitLoadTask(tempQueryList);
        }
    }



    private void submitLoadTask(List<String> domains) {
        if (!initialized) {
            return;
        }
        // The batch runs on the pool from ThreadPoolHelper, not on the caller's thread.
        DomainLoadTask task = new DomainLoadTask(domains);
        ThreadPoolHelper.execute(task);
    }

    /**
     * Resolves one batch on a pool thread. The constructor copies the list, so later changes to
     * the caller's list do not affect the batch.
     */
    class DomainLoadTask implements Runnable {

        List<String> hosts = new ArrayList<>();

        public DomainLoadTask(List<String> hosts) {
            this.hosts.addAll(hosts);
        }

        @Override
        public void run() {

            if (hosts.size() == 0) {
                return;
            }
            // All the names go out in one request as a comma-joined list; for example, a, b and c
            // become "a,b,c". The provider returns a list of Domain or null.
            String joined = JoinUtil.join(",", hosts);
            List<Domain> domains = getRequester().resolve(joined);
            // Only a non-null result updates last_update_time and the cache. For the HTTP DNS
            // host's own entry, the first non-empty IP is also saved, and loadServerIp later turns
            // it into a resolve URL.
            if (domains != null) {
                saveLastUpdateTime();
                for (Domain domain : domains) {
                    getDomainCache().put(domain);
                    if (HttpDnsCore.this.isHttpDnsHost(domain.host)) {
                        if (domain.ips != null && domain.ips.length > 0) {
                            List<Ip> ips = Arrays.asList(domain.ips);
                            if (ips != null && ips.size() > 0) {
                                Ip ip = ips.get(0);
                                if (ip != null && !TextUtils.isEmpty(ip.ip)) {
                                    HttpDnsCore.this.saveServerIp(ip.ip);
                                }
                            }
                        }
                    }
                }
            }
            // Runs whether or not the resolve returned anything, so the names can be queued again
            // by a later preload.
            HttpDnsCore.this.removeQuery(hosts);
            hosts.clear();
            hosts = null;
        }


    }

    /*common util start */

    private boolean isExpired(Domain domain) {
        Logger.log("[CoreDNS]=>filterInvalid()");
        long currentTime = System.currentTimeMillis() / 1000;
        long startTime = domain.lastTime;
        long costTime = currentTime - startTime;
        if (costTime > domain.ttl) {
            preLoad(domain.host);
            if (isUseStaleCache()) {
                return false;
            }
            Logger.log("[CoreDNS]=>filterInvalid()=>filterInvalid Domain:" + domain + " expired time:" + ((startTime + domain.ttl) - currentTime));
            return true;
        } else {
            Logger.log("[CoreDNS]=>filterInvalid()=>not expired, wiLL expired in:" + ((startTime + domain.ttl) - currentTime));
            return false;
        }
    }

    /**
     * On API 14 and later the proxy comes from the http.proxyHost and http.proxyPort system
     * properties, and a missing port reads as -1; older versions ask android.net.Proxy. A proxy
     * counts only when the host is set and the port is not -1. A non-numeric port throws, the
     * catch absorbs it, and the result is no proxy.
     */
    private boolean isProxyExist() {
        try {
            String host;
            int port;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                host = System.getProperty("http.proxyHost");
                String portStr = System.getProperty("http.proxyPort");
                port = Integer.parseInt(portStr != null ? portStr : "-1");
            } else {
                host = Proxy.getHost(appContext);
                port = Proxy.getPort(appContext);
            }
            return (host != null && port != -1);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
    }


    /**
     * Returns true if detection throws, so preloading stays on when the process name cannot be
     * checked.
     */
    private boolean checkMainProcess(Context context) {
        try {
            return isMainProcess(context);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return true;
        }
    }

    /**
     * The main process is the one whose name equals the package name; a process named with a
     * suffix such as pkg:remote does not match. An empty name counts as not main.
     */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        String processName = getProcessName(context);
        if (TextUtils.isEmpty(processName)) {
            return false;
        }
        String packageName = context.getPackageName();
        return packageName.equals(processName);
    }

    /**
     * API 28 and later report the name directly. Earlier versions call
     * ActivityThread.currentProcessName by reflection and get "" when every route fails.
     */
    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            return android.app.Application.getProcessName();
        }
        return getCurrentProcessName(context);
    }

    public static String getCurrentProcessName(Context context) {
        Object at = getActivityThread(context);
        if (at != null) {
            try {
                Class<?> atClass = at.getClass();
                Method method = atClass.getMethod("currentProcessName");
                method.setAccessible(true);
                return (String) method.invoke(at);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return "";
    }

    // Tries the static field, then the static method, then the LoadedApk of the application.
    private static Object getActivityThread(Context context) {
        Object at = getActivityThreadFromField();
        if (at != null) {
            return at;
        }
        at = getActivityThreadFromMethod();
        if (at != null) {
            return at;
        }
        return getActivityThreadFromLoadedApk(context);
    }

    private static Object getActivityThreadFromField() {
        try {
            Class<?> aClass = Class.forName("android.app.ActivityThread");
            Field sCurrentActivityThread = aClass.getDeclaredField("sCurrentActivityThread");
            sCurrentActivityThread.setAccessible(true);
            return sCurrentActivityThread.get(null);
        } catch (Exception e) {
            Log.e("ProcessUtils", "getActivityThreadInActivityThreadStaticField: " + e.getMessage());
            return null;
        }
    }

    private static Object getActivityThreadFromMethod() {
        try {
            Class<?> aClass = Class.forName("android.app.ActivityThread");
            Method method = aClass.getMethod("currentActivityThread");
            return method.invoke(null);
        } catch (Exception e) {
            Log.e("ProcessUtils", "getActivityThreadInActivityThreadStaticMethod: " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads the hidden mLoadedApk field declared on Application. If the context is not an
     * Application, the field read throws, the catch logs it, and null is returned.
     */
    private static Object getActivityThreadFromLoadedApk(Context context) {
        try {
            Field mLoadedApkField = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mLoadedApk = mLoadedApkField.get(context);
            Field mActivityThreadField = mLoadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            return mActivityThreadField.get(mLoadedApk);
        } catch (Exception e) {
            Log.e("UtilsActivityLifecycle", "getActivityThreadInLoadedApkField: " + e.getMessage());
            return null;
        }
    }

    public String getEmptyTag() {
        return "";
    }


    /*common util end */

}
