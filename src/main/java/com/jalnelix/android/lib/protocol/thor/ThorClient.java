/*
 * Builds the HttpClient that carries requests, picking the implementation from live ThorManager
 * settings and using the caller's defaults when a setting is absent. getHttpClient resolves three
 * settings: HttpDns, HTTP/2 and the implementation name. It compares them with the values last
 * recorded in requestConfigMap and returns null when nothing has changed, so the caller keeps its
 * existing client. Otherwise it records the new values and delegates to one factory helper.
 * requestConfigMap is the state shared between calls, and synchronization keeps the compare and
 * the record together. Only the OkHttp path returns a ThorProviderInterceptor; the
 * HttpURLConnection path returns null in that slot.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.text.TextUtils;
import android.util.Pair;

import com.jalnelix.android.lib.adaptee.AdapteeManager;
import com.jalnelix.android.lib.adapter.DnsCache;
import com.jalnelix.android.lib.adapter.HttpDnsSource;
import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.httpurlconnection.HttpUrlConnectionClientFactory;
import com.jalnelix.android.lib.client.okhttp.OkHttpClientFactory;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;


/**
 * 根据{@link ThorConfig}返回相应的{@link HttpClient}。
 */
class ThorClient {

    /**
     * 根据配置生成对应的HttpClient。
     *
     * @param defaultHttpDns     默认是否使用HttpDns解析域名IP
     * @param defaultDisableHttp2 默认是否不支持HTTP2.0
     * @param defaultHttpClient  默认使用哪种HttpClient实现HTTP请求
     * @param support64 64位支持
     * @param libraryLoader so库加载器
     * @param adapteeManager 用于日志输出和设置Dns
     * @param requestConfigMap 存储配置
     */
    static synchronized Pair<HttpClient, ThorProviderInterceptor> getHttpClient(boolean defaultHttpDns, boolean defaultDisableHttp2, String defaultHttpClient, boolean support64, ThorLibraryLoader libraryLoader, AdapteeManager adapteeManager, Map<String, String> requestConfigMap) {
        // Each lookup may return null, meaning no live setting is present; null then selects the
        // matching default argument below.
        Boolean thorConfigHttpDns = ThorManager.getInstance().getBooleanConfig(ThorConfig.HTTPDNS);
        Boolean thorConfigHttp2 = ThorManager.getInstance().getBooleanConfig(ThorConfig.HTTP2);
        String thorConfigHttpClient = ThorManager.getInstance().getStringConfig(ThorConfig.THOR_CLIENT);

        // 与上一次配置相比，是否发生变化
        if(requestConfigMap != null){
            // 历史配置
            String historyThorConfigHttpDns = requestConfigMap.get(ThorConfig.HTTPDNS.getKey());
            String historyThorConfigHttp2 = requestConfigMap.get(ThorConfig.HTTP2.getKey());
            String historyThorConfigHttpClient = requestConfigMap.get(ThorConfig.THOR_CLIENT.getKey());
            // 当前最新配置
            String httpDns = String.valueOf((thorConfigHttpDns != null && thorConfigHttpDns) || (thorConfigHttpDns == null && defaultHttpDns));
            String http2 = String.valueOf((thorConfigHttp2 != null && thorConfigHttp2) || (thorConfigHttp2 == null && !defaultDisableHttp2));
            String httpClient = String.valueOf(thorConfigHttpClient!=null&&thorConfigHttpClient.length() > 0?thorConfigHttpClient:defaultHttpClient);
            // 配置未变化时不重新创建HttpClient
            if (TextUtils.equals(historyThorConfigHttpDns, httpDns) && TextUtils.equals(historyThorConfigHttp2, http2)&&
                    TextUtils.equals(historyThorConfigHttpClient, httpClient)) {
                if(adapteeManager != null){
                    adapteeManager.log("thor-config-log", "config is same");
                }
                // Null here means "keep the current client", not failure.
                return null;
            }
        }


        // Same rules as the strings above, now as values. When requestConfigMap is null, no change
        // check runs and a new client is built on every call.
        boolean httpdnsConfig = (thorConfigHttpDns != null && thorConfigHttpDns) || (thorConfigHttpDns == null && defaultHttpDns);
        boolean http2Config = (thorConfigHttp2 != null && thorConfigHttp2) || (thorConfigHttp2 == null && !defaultDisableHttp2);
        String httpClientConfig = thorConfigHttpClient!=null&&thorConfigHttpClient.length() > 0?thorConfigHttpClient:defaultHttpClient;
        if(adapteeManager != null){
            adapteeManager.log("thor-config-log", "httpdnsConfig: " + httpdnsConfig + ", http2Config: " + http2Config + ", httpClientConfig: "+httpClientConfig);
        }

        try{
            // 记录本次配置
            if(requestConfigMap != null){
                requestConfigMap.put(ThorConfig.HTTPDNS.getKey(), String.valueOf(httpdnsConfig));
                requestConfigMap.put(ThorConfig.HTTP2.getKey(), String.valueOf(http2Config));
                requestConfigMap.put(ThorConfig.THOR_CLIENT.getKey(), httpClientConfig);
            }
            // Names match ignoring case, and an unknown name falls through to OkHttp.
            if ("okhttp".equalsIgnoreCase(httpClientConfig) ) {
                return getOkHttpClient(httpdnsConfig, http2Config, support64, libraryLoader, adapteeManager);
            } else if ("cronet".equalsIgnoreCase(httpClientConfig)) {
                return getCronetHttpClient(httpdnsConfig, http2Config, support64, libraryLoader, adapteeManager);
            } else if ("httpurlconnection".equalsIgnoreCase(httpClientConfig)) {
                return getHttpUrlConnectionHttpClient(httpdnsConfig, http2Config, support64, libraryLoader, adapteeManager);
            } else {
                return getOkHttpClient(httpdnsConfig, http2Config, support64, libraryLoader, adapteeManager);
            }
        }catch (Throwable throwable){
            // Catching Throwable also catches Errors such as a missing class. The chain then tries
            // OkHttp, and after that HttpURLConnection. For example, a live "cronet" throws, the
            // map records "okhttp", and the next call again computes "cronet", sees a difference
            // and rebuilds.
            try{
                if(requestConfigMap != null){
                    requestConfigMap.put(ThorConfig.THOR_CLIENT.getKey(), "okhttp");
                }
                return getOkHttpClient(httpdnsConfig, http2Config, support64, libraryLoader, adapteeManager);
            }catch (Throwable throwable1){
                if(requestConfigMap != null){
                    requestConfigMap.put(ThorConfig.THOR_CLIENT.getKey(), "httpurlconnection");
                }
                return getHttpUrlConnectionHttpClient(httpdnsConfig, http2Config, support64, libraryLoader, adapteeManager);
            }
        }
    }

    /**
     * All five arguments are ignored here, so the HttpDns and HTTP/2 settings have no effect on
     * this path.
     */
    private static Pair<HttpClient, ThorProviderInterceptor> getHttpUrlConnectionHttpClient(boolean isHttpDns, boolean isHttp2Enabled, boolean is64Support, ThorLibraryLoader libraryLoader, AdapteeManager adapteeManager) {
        HttpUrlConnectionClientFactory httpUrlConnectionClientFactory = new HttpUrlConnectionClientFactory();
        return Pair.create(httpUrlConnectionClientFactory.getHttpClient(), null);
    }

    private static Pair<HttpClient, ThorProviderInterceptor> getCronetHttpClient(boolean isHttpDns, boolean isHttp2Enabled, boolean is64Support, final ThorLibraryLoader libraryLoader, AdapteeManager adapteeManager) {
        // The Cronet engine (client/cronet, org.chromium.net) is not served, so it is not in the
        // build: getHttpClient catches this and falls back to OkHttp.
        throw new UnsupportedOperationException("cronet is not available");
    }

    private static Pair<HttpClient, ThorProviderInterceptor>  getOkHttpClient(boolean isHttpDns, boolean isHttp2Enabled, boolean is64Support, ThorLibraryLoader libraryLoader, AdapteeManager adapteeManager) {
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
        // The connect, read and write timeouts are each 10 000 ms.
        builder.connectTimeout(10 * 1000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(10 * 1000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(10 * 1000L, TimeUnit.MILLISECONDS);
        // HttpDns needs adapteeManager: with it null, no DnsCache is installed and OkHttp keeps
        // its default Dns. The else branch's setDns(null) clears a cache that an earlier build may
        // have set on the same adapteeManager.
        if (isHttpDns) {
            if(adapteeManager != null) {
                DnsCache dnsCache = new DnsCache(new HttpDnsSource());
                adapteeManager.setDns(dnsCache);
                builder.dns(new ThorDnsForOkHttp());
            }
        } else {
            if(adapteeManager != null)
                adapteeManager.setDns(null);
        }
        if (!isHttp2Enabled) {
            // A protocol list holding only HTTP/1.1 stops OkHttp from negotiating HTTP/2.
            builder.protocols(Collections.unmodifiableList(Collections.singletonList(Protocol.HTTP_1_1)));
        }
        // The interceptor is added as a network interceptor and also returned in the pair, so the
        // caller can reach the same instance the client uses.
        ThorProviderInterceptor thorProviderInterceptor = new ThorProviderInterceptor();
        builder.addNetworkInterceptor(thorProviderInterceptor);
        OkHttpClientFactory okHttpClientFactory = new OkHttpClientFactory(builder.build());
        return Pair.create(okHttpClientFactory.getHttpClient(), thorProviderInterceptor);
    }
}
