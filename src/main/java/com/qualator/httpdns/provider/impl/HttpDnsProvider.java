/*
 * Resolves a host through an HTTP DNS service: each call picks a server URL from the manager,
 * posts the host name with signed headers, verifies the response signature and parses the JSON
 * result into Domain objects, returning null and reporting to MonitorManager on any failure. The
 * instance keeps an error counter that switches to the IP-based resolve URL after three failures
 * and disables the manager at four, plus a server timestamp offset learned from a rejected
 * timestamp and applied to later calls.
 */
package com.qualator.httpdns.provider.impl;

import android.text.TextUtils;

import com.qualator.httpdns.core.HttpDNSManager;
import com.qualator.httpdns.core.MonitorManager;
import com.qualator.httpdns.http.HttpClient;
import com.qualator.httpdns.http.impl.UrlConnectionHttpClient;
import com.qualator.httpdns.model.Domain;
import com.qualator.httpdns.model.Pair;
import com.qualator.httpdns.provider.DnsProvider;
import com.qualator.httpdns.util.Logger;
import com.qualator.httpdns.util.Md5Util;
import com.qualator.httpdns.util.NetworkUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class HttpDnsProvider implements DnsProvider {
    private HttpClient requester;
    private static Random random = new Random();
    /**
     * 平台
     */
    private String platform = "android";

    private String sdkVersion = "1.2.3";

    /**
     * 接入方的app名称
     */
    private String appName = "unknown";

    private String appVersion = "unknown";

    private String dnsServer;

    /**
     * Consecutive failure count; it rises on IO errors while the network is up and on response
     * handling exceptions, and resets to 0 on code 2000.
     */
    private AtomicInteger errorCount = new AtomicInteger(0);

    /**
     * Server time in seconds taken from a code 4004 response, with serverTimestampLocal holding
     * the local second it arrived; -1 means none learned yet.
     */
    private long serverTimestamp = -1;

    private long serverTimestampLocal = -1;

    public HttpDnsProvider(HttpClient requester) {
        this.requester = requester;
    }

    public HttpDnsProvider() {
        this(new UrlConnectionHttpClient());
    }

    @Override
    public List<Domain> resolve(String host) {
        Logger.log("[WDDnsProvider]=>requestDns()=>" + host);
        String timestamp;
        // Shifts local time by the learned offset: if the server sent 1000 when local time was
        // 900, a call at local 950 sends 1050.
        if (serverTimestamp > 0) {
            timestamp = String.valueOf(serverTimestamp + System.currentTimeMillis() / 1000 - serverTimestampLocal);
        } else {
            timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        }

        // nextInt(101) yields 0 to 100 inclusive; the value only goes into the X-H-Random header.
        String random = String.valueOf(HttpDnsProvider.random.nextInt(101));

        HttpDNSManager dnsManager = HttpDNSManager.getInstance();
        appName = dnsManager.getPackageName();
        appVersion = dnsManager.getAppVersion();
        final String serverUrl = dnsManager.loadServerIp();
        if (serverUrl != null) {
            // At three or more counted errors both branches fall back to getResolveUrlByIp;
            // otherwise a saved server address is preferred over getResolveUrl.
            if (this.errorCount.get() >= 3) {
                this.dnsServer = dnsManager.getResolveUrlByIp();
            } else {
                this.dnsServer = serverUrl;
            }

        } else {
            if (this.errorCount.get() >= 3) {
                this.dnsServer = dnsManager.getResolveUrlByIp();
            } else {
                this.dnsServer = dnsManager.getResolveUrl();
            }
        }
        if (this.dnsServer == null || this.dnsServer.equals("")) {
            MonitorManager.reportDnsFailure(false, "HOST == null", -1);
            return null;
        }
        String version = "os=" + this.platform + "&sdk=" + this.sdkVersion + "&app=" + this.appName + "&app_version=" + this.appVersion +
                "&net=" + dnsManager.getNetworkType() + "&id=" + dnsManager.getEmptyTag();
        // Signature is the MD5 of the fixed prefix, the timestamp and the host, so the header
        // timestamp must be the one signed here.
        String sign = Md5Util.md5("HttpDns" + timestamp + host);
        Map<String, String> map = new HashMap<>();
        map.put("X-H-Sign", sign);
        map.put("X-H-Timestamp", timestamp);
        map.put("X-H-Version", version);
        map.put("X-H-Random", random);
        // Carries the service host name even when dnsServer is the IP-based URL.
        map.put("Host", dnsManager.getHttpDnsHost());
        Pair<String, HashMap<String, String>> httpDnsResponse;
        long dnsRequestBeginTimestamp = 0;
        try {
            if (dnsManager.isDebugMode()) {
                Logger.log(map.toString());
            }
            dnsRequestBeginTimestamp = System.currentTimeMillis();
            // The host name is the whole request body, encoded with the platform default charset.
            httpDnsResponse = requester.post(this.dnsServer, map, host.getBytes());
        } catch (IOException e) {
            Logger.log("[WDDnsProvider]=>requestDns()=>IOException");
            // Only failures while the network is up count toward the error limit; otherwise the
            // domain cache is told the network is gone.
            if (NetworkUtil.isNetworkAvailable(dnsManager.getContext())) {
                increaseErrorCount();
                Logger.log("[WDDnsProvider]=>requestDns()=>network is available,server error==>increase error count or close sdk");
            } else {
                Logger.log("[WDDnsProvider]=>requestDns()=>network is not available==>not close sdk");
                dnsManager.getDomainCache().onNetworkUnavailable();
            }
            if (dnsManager.isDebugMode()) {
                e.printStackTrace();
            }

            MonitorManager.reportDnsFailure(false, "IOException happened:" + e.getMessage(), 0);


            // 记录服务域名当前解析出的ip
            try {
                // Looks up the service host with the system resolver and stores its address with
                // saveServerIp; any lookup failure is swallowed so the call still ends with null.
                InetAddress addr = InetAddress.getByName(dnsManager.getHttpDnsHost());
                String virtualIp = addr.getHostAddress();
                if (virtualIp != null && virtualIp.length() > 0) {
                    dnsManager.saveServerIp(virtualIp);
                }
            } catch (Exception ex) {
            }

            httpDnsResponse = null;
        }

        // Elapsed request time in milliseconds, passed to every later report in this call.
        long dnsReportSpend = System.currentTimeMillis() - dnsRequestBeginTimestamp;


        if (httpDnsResponse == null) {
            MonitorManager.reportDnsFailure(false, "httpDnsResponse == null", dnsReportSpend);
            return null;
        }
        String responseStr = httpDnsResponse.first;
        if (TextUtils.isEmpty(responseStr)) {
            MonitorManager.reportDnsFailure(false, "responseStr == null", dnsReportSpend);
            return null;
        }
        HashMap<String, String> headers = httpDnsResponse.second;
        String responseSign = headers.get("X-H-Sign");
        String signMask = "HttpDns" + headers.get("X-H-Timestamp") + responseStr;
        String resSign = Md5Util.md5(signMask);
        // Recomputes MD5 over the prefix, the response's X-H-Timestamp header and the body,
        // compared case-insensitively; a missing or empty X-H-Sign header skips the check, and
        // only a mismatch rejects.
        if (responseSign != null && !responseSign.equals("") && !responseSign.equalsIgnoreCase(resSign)) {
            Logger.log("[WDDnsProvider]=>requestDns()=>check fail");
            MonitorManager.reportDnsFailure(false, "responseSign check fail", dnsReportSpend);
            return null;
        }
        Logger.log("[WDDnsProvider]=>requestDns()=>responseStr:" + responseStr);
        try {
            JSONObject json = new JSONObject(responseStr);
            // Codes 3001, 5000 and 5001 disable the manager and return null; 4004 stores the
            // server timestamp for later calls but this call still returns null; any other code is
            // only reported.
            int code = json.optInt("code");
            // Success is reported and the count reset before parsing, so an empty or null domain
            // array still falls through to return null.
            if (code == 2000) {
                this.errorCount.set(0);
                MonitorManager.reportDnsFailure(true, "success", dnsReportSpend);
                String result = json.optString("result");
                Domain[] domains = dnsManager.getAdapteeManager().getJsonConverter().parseToObject(Domain[].class, result);
                if (domains != null && domains.length > 0) {
                    return Arrays.asList(domains);
                }
            } else if (code == 3001) {
                // 需要关闭SDK
                dnsManager.setEnabled(false);
                MonitorManager.reportDnsFailure(false, "dns result true but need to close", dnsReportSpend);
                return null;
            } else if (code == 4004) {
                // 服务器时间戳校验失败，之后改用服务器返回的时间戳
                JSONObject result = json.optJSONObject("result");
                if (result != null) {
                    long responseTimestamp = result.optLong("timestamp");
                    if (responseTimestamp > 0) {
                        // Records the local second alongside the server value so later calls add
                        // only the time elapsed since this response.
                        serverTimestampLocal = System.currentTimeMillis() / 1000;
                        serverTimestamp = responseTimestamp;
                        MonitorManager.reportDnsFailure(false, "dns result true but serverTimestamps check fail", dnsReportSpend);
                    }
                }
            } else if (code == 5000) {
                // 服务器内部错误，需要关闭SDK
                dnsManager.setEnabled(false);
                MonitorManager.reportDnsFailure(false, "dns result true but CODE_INTERNAL_ERROR need to close", dnsReportSpend);
                return null;
            } else if (code == 5001) {
                // 服务器依赖出错，需要关闭SDK
                dnsManager.setEnabled(false);
                MonitorManager.reportDnsFailure(false, "dns result true but CODE_SERVER_DEPENDS_ERROR need to close", dnsReportSpend);
                return null;
            } else {
                MonitorManager.reportDnsFailure(false, "dns result true but get code " + code, dnsReportSpend);
            }
            Logger.log("[WDDnsProvider]=>requestDns()=>get nothing:" + code);
        } catch (Exception e) {
            // JSON or conversion errors count like server errors and can also reach the disable
            // threshold.
            increaseErrorCount();
            if (dnsManager.isDebugMode()) {
                e.printStackTrace();
            }
            MonitorManager.reportDnsFailure(false, "error happened:" + e.getMessage(), dnsReportSpend);
            return null;
        }
        return null;
    }

    /**
     * Increments atomically; from the fourth counted error on, each call reports the count and
     * disables the manager, e.g. a count of 3 followed by one more failure disables it.
     */
    private void increaseErrorCount() {
        int count = this.errorCount.incrementAndGet();
        Logger.log("[WDDnsProvider]=>increaseErrorCount()=>error count:" + count);
        if (count >= 4) {
            MonitorManager.reportServerFailMax(count);
            HttpDNSManager.getInstance().setEnabled(false);
            Logger.log("[WDDnsProvider]=>increaseErrorCount()=>can't connect=>close sdk");
        }
    }

}
