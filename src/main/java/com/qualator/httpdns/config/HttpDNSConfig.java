/*
 * Maps an environment code from HttpDNSEnvironment to that environment's settings: the resolver
 * host, the exchange URL, three cache names and the list of domains to resolve. Each getter first
 * passes the code through getEnvironment, which returns it unchanged. It then picks DAILY or PRE
 * by equality and lets every other value fall through to the online settings. Only getUrl consults
 * anything else: a non-empty httpdns.url system property wins over every environment.
 */
package com.qualator.httpdns.config;

import android.content.Context;

/**
 * HttpDNS配置映射器
 * <br/>
 * dnsHost：HttpDNS集群域名地址
 * <br/>
 * exchangeUrl：域名换取IP地址
 * <br/>
 * cacheName：缓存文件名称
 */
public class HttpDNSConfig {
    /*****************
     * 日常(Daily)
     *****************/
    @HttpDNSHost
    private static final String DNS_DAILY = HttpDNSHost.DAILY;
    @HttpDNSUrl
    private static final String EXCHANGE_DAILY_URL = HttpDNSUrl.DAILY;
    /**
     * There are three name keys per environment: the main cache, its time record and the server
     * record; the online ones use a release prefix.
     */
    private static final String CACHE_DAILY = "httpdns_daily";
    private static final String CACHE_DAILY_TIME = "httpdns_daily_time";
    private static final String CACHE_DAILY_SERVER = "httpdns_daily_server";

    /*****************
     * 预发(Pre)
     *****************/
    @HttpDNSHost
    private static final String DNS_PRE = HttpDNSHost.PRE;
    @HttpDNSUrl
    private static final String EXCHANGE_PRE_URL = HttpDNSUrl.PRE;
    private static final String CACHE_PRE = "httpdns_pre";
    private static final String CACHE_PRE_TIME = "httpdns_pre_time";
    private static final String CACHE_PRE_SERVER = "httpdns_pre_server";

    /*****************
     * 线上(Online)
     *****************/
    @HttpDNSHost
    private static final String DNS_ONLINE = HttpDNSHost.ONLINE;
    @HttpDNSUrl
    private static final String EXCHANGE_ONLINE_URL = HttpDNSUrl.ONLINE;
    private static final String CACHE_ONLINE = "httpdns_release";
    private static final String CACHE_ONLINE_TIME = "httpdns_release_time";
    private static final String CACHE_ONLINE_SERVER = "httpdns_release_server";

    /**
     * Domain lists per environment; the first two entries differ by environment while the last
     * three are shared by all of them.
     */
    private static final String[] dailyDomains = {"vap.gw.daily.shop.example",
            "thor.daily.shop.example",
            "si.cdn.example",
            "s.cdn.example",
            "assets.store.example"
    };

    private static final String[] preDomains = {"vap.gw.pre.shop.example",
            "thor.pre.shop.example",
            "si.cdn.example",
            "s.cdn.example",
            "assets.store.example"
    };
    private static final String[] onlineDomains = {"vap.gw.shop.example",
            "thor.shop.example",
            "si.cdn.example",
            "s.cdn.example",
            "assets.store.example"
    };

    /*****************
     * 结构拼装
     *****************/

    public static String getCacheName(Context context, @HttpDNSEnvironment int env) {
        // Example: env PRE (2) yields httpdns_pre; an unknown code such as 0 or 7 yields
        // httpdns_release.
        env = getEnvironment(context, env);
        if (env == HttpDNSEnvironment.DAILY) {
            return CACHE_DAILY;
        } else if (env == HttpDNSEnvironment.PRE) {
            return CACHE_PRE;
        }
        return CACHE_ONLINE;
    }

    public static String getServerCacheName(Context context, @HttpDNSEnvironment int env) {
        env = getEnvironment(context, env);
        if (env == HttpDNSEnvironment.DAILY) {
            return CACHE_DAILY_SERVER;
        } else if (env == HttpDNSEnvironment.PRE) {
            return CACHE_PRE_SERVER;
        }

        return CACHE_ONLINE_SERVER;
    }

    public static String getTimeCacheName(Context context, @HttpDNSEnvironment int env) {
        env = getEnvironment(context, env);
        if (env == HttpDNSEnvironment.DAILY) {
            return CACHE_DAILY_TIME;
        } else if (env == HttpDNSEnvironment.PRE) {
            return CACHE_PRE_TIME;
        }

        return CACHE_ONLINE_TIME;
    }

    public static String getHost(Context context, @HttpDNSEnvironment int env) {
        env = getEnvironment(context, env);
        if (env == HttpDNSEnvironment.DAILY) {
            return DNS_DAILY;
        } else if (env == HttpDNSEnvironment.PRE) {
            return DNS_PRE;
        }

        return DNS_ONLINE;
    }

    public static String getUrl(Context context, @HttpDNSEnvironment int env) {
        // A setting points the resolver at another server, e.g. a test one.
        String url = System.getProperty("httpdns.url");
        // The property is read on every call, so setting or clearing it takes effect at once; a
        // null or empty value falls back to the environment URL.
        if (url != null && url.length() > 0) {
            return url;
        }
        env = getEnvironment(context, env);
        if (env == HttpDNSEnvironment.DAILY) {
            return EXCHANGE_DAILY_URL;
        } else if (env == HttpDNSEnvironment.PRE) {
            return EXCHANGE_PRE_URL;
        }

        return EXCHANGE_ONLINE_URL;
    }

    /**
     * Returns the code as passed, so all getters in this class select purely by the caller's
     * value; any remapping added here would change every one of them.
     */
    @HttpDNSEnvironment
    public static int getEnvironment(Context context, @HttpDNSEnvironment int env) {
        // 直接使用传入的环境
        return env;
    }

    /**
     * Returns the shared static array itself, not a copy, so a caller that writes into it changes
     * the list for all later callers.
     */
    public static String[] getDomains(Context context, @HttpDNSEnvironment int env) {
        env = getEnvironment(context, env);
        if (env == HttpDNSEnvironment.DAILY) {
            return dailyDomains;
        } else if (env == HttpDNSEnvironment.PRE) {
            return preDomains;
        } else if (env == HttpDNSEnvironment.ONLINE) {
            return onlineDomains;
        }
        return onlineDomains;
    }

}
