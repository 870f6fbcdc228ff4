/*
 * Resolves host names through a pluggable DnsSource and adds addresses found by background system
 * lookups. Each non-empty answer is recorded per instance for getResolved and triggers a fresh
 * InetAddress lookup on a shared four-thread pool, whose result goes into a static map and is
 * appended on later calls. reset clears that static map and the source's cache.
 */
package com.jalnelix.android.lib.adapter;

import com.jalnelix.android.lib.adaptee.AdapteeDns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dns Cache
 */
public final class DnsCache implements AdapteeDns {
    public interface DnsSource {
        boolean isEnabled();

        List<String> lookup(String hostname);

        void clearCache();
    }

    private DnsSource source;

    public DnsCache() {
    }

    public DnsCache(DnsSource source) {
        this.source = source;
    }

    public DnsSource getSource() {
        return source;
    }

    /**
     * Per-instance record of the last list resolve returned for each host; reset does not clear
     * it.
     */
    private Map<String, List<InetAddress>> hostAddresses = Collections.synchronizedMap(new TreeMap<String, List<InetAddress>>());

    private static final ExecutorService resolvePool = Executors.newFixedThreadPool(4);
    /**
     * Static, so background results are shared by every DnsCache instance; only ResolveTask writes
     * to it.
     */
    private static Map<String, List<InetAddress>> resolvedCache = new ConcurrentHashMap<String, List<InetAddress>>();

    private static boolean isIpLiteral(String hostname) {
        if (hostname == null || hostname.length() == 0) {
            return false;
        }
        Matcher matcher = ipPattern.matcher(hostname);
        return matcher.matches();
    }

    private static final Pattern ipPattern = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    private static class ResolveTask implements Runnable {
        private final String host;
        ResolveTask(String host) {
            this.host = host;
        }

        @Override
        public void run() {
            try {
                InetAddress[] hostAddresses = InetAddress.getAllByName(host);
                if (hostAddresses != null && hostAddresses.length > 0) {
                    List<InetAddress> list = new ArrayList<InetAddress>();
                    for (int i=0;i<hostAddresses.length;i++) {
                        list.add(hostAddresses[i]);
                    }
                    // A failed or empty lookup skips this, leaving any earlier entry for the host
                    // in place.
                    resolvedCache.remove(host);
                    resolvedCache.put(host, list);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public List<InetAddress> resolve(String hostname) throws UnknownHostException {
        if (hostname == null) {
            throw new UnknownHostException();
        }
        // Null means no answer here; it covers a missing or disabled source and IP literals.
        DnsSource source = getSource();
        if (source == null) {
            return null;
        }
        if (!source.isEnabled()) {
            return null;
        }
        if (isIpLiteral(hostname)) {
            return null;
        }
        try {
            List<String> addrArray = source.lookup(hostname);
            List<InetAddress> addrs = new ArrayList<InetAddress>();
            if (addrArray != null && addrArray.size() != 0) {
                for (String addr : addrArray) {
                    InetAddress inetAddress = InetAddress.getByName(addr);
                    if (inetAddress == null) {
                        continue;
                    }
                    addrs.add(inetAddress);
                }
            }
            // Source answers come first and background answers after them, appended without
            // removing duplicates.
            try {
                if (resolvedCache.containsKey(hostname)) {
                    List<InetAddress> addrCache = resolvedCache.get(hostname);
                    if(addrCache != null && addrCache.size() > 0){
                        addrs.addAll(addrCache);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (addrs.size() == 0) {
                return null;
            }
            hostAddresses.put(hostname, addrs);
            // Scheduled only after a non-empty answer, so a host the source never answers gets no
            // background entry.
            resolvePool.execute(new ResolveTask(hostname));
            return addrs;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public List<InetAddress> getResolved(String hostname) {
        List<InetAddress> addrs = hostAddresses.get(hostname);
        if (addrs == null) {
            return null;
        }
        return addrs;
    }

    @Override
    public void reset() {
        try {
            if(resolvedCache != null){
                resolvedCache.clear();
            }
            DnsSource source = getSource();
            if (source == null) {
                return;
            }
            source.clearCache();
        } catch (Exception e) {
        }
    }

}
