/*
 * Serves as the DnsSource for DnsCache by asking HttpDNSManager for a domain's IPs and returning
 * them as strings. lookup keeps only entries whose text passes IP_PATTERN, and returns null rather
 * than an empty list when none remain or anything throws; isEnabled and clearCache likewise
 * swallow every Throwable.
 */
package com.jalnelix.android.lib.adapter;

import com.qualator.httpdns.core.HttpDNSManager;
import com.qualator.httpdns.model.Domain;
import com.qualator.httpdns.model.Ip;
import com.qualator.httpdns.cache.DomainCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public final class HttpDnsSource implements DnsCache.DnsSource {

    private static final Pattern IP_PATTERN =
            Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    private static boolean isValidIp(String ip) {
        return ip != null && ip.length() != 0 && IP_PATTERN.matcher(ip).matches();
    }

    @Override
    public List<String> lookup(String domain) {
        try {
            Domain domainModel = HttpDNSManager.getInstance().getDomain(domain);
            if (domainModel != null && domainModel.ips != null
                    && domainModel.ips.length > 0) {
                List<Ip> ips = Arrays.asList(domainModel.ips);
                if (ips != null && ips.size() > 0) {
                    List<String> ipList = new ArrayList<String>();
                    for (Ip ip : ips) {
                        String ipString = ip.ip;
                        if (isValidIp(ipString)) {
                            ipList.add(ipString);
                        }
                    }
                    if (ipList.size() == 0) {
                        return null;
                    }
                    return ipList;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean isEnabled() {
        boolean enabled = false;
        try {
            enabled = HttpDNSManager.getInstance().isHttpDnsEnabled();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return enabled;
    }

    @Override
    public void clearCache() {
        try {
            // The enabled flag is read before the cache is cleared and, when it was on, set to
            // true again afterwards; when it was off, setEnabled is not called.
            boolean enabled = HttpDNSManager.getInstance().isHttpDnsEnabled();
            DomainCache cache = HttpDNSManager.getInstance().getDomainCache();
            if (cache != null) {
                cache.clear();
            }
            if (enabled) {
                HttpDNSManager.getInstance().setEnabled(true);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
