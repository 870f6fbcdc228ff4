/*
 * Resolves host names for OkHttp in three tiers: first a DnsCache built over HttpDnsSource, then
 * OkHttp's system resolver, then InetAddress.getAllByName. Each tier is used only when the one
 * before gave null, an empty list or, for the system tier, an exception, so the last tier alone
 * decides whether lookup fails.
 */
package com.jalnelix.android.lib.adapter;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import com.jalnelix.android.lib.adaptee.AdapteeDns;

import okhttp3.Dns;

public class DnsResolver implements Dns {

    private AdapteeDns delegate;

    public DnsResolver() {
        delegate = new DnsCache(new HttpDnsSource());
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (hostname == null) {
            // A null host is rejected up front with an UnknownHostException that has no message.
            throw new UnknownHostException();
        }

        /*--------------------------------------------------------------------**
        **  DNS query order, httpdns -> localdns -> nslookup
        **--------------------------------------------------------------------*/

        /* try to use httpdns first, if the ips has been cached */
        if (null != delegate) {
            List<InetAddress> addresses = delegate.resolve(hostname);
            if (null != addresses && addresses.size() > 0) {
                return addresses;
            }
        }

        /* try to use local dns */
        try {
            List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
            if (null != addresses && addresses.size() > 0) {
                return addresses;
            }
        } catch (Exception e) {
            // Any system failure, including UnknownHostException, is only printed, so the final
            // fallback still runs.
            e.printStackTrace();
        }

        /*--------------------------------------------------------------------**
        **  fall back to InetAddress lookup
        **--------------------------------------------------------------------*/

        try {
            return Arrays.asList(Inet4Address.getAllByName(hostname));
        } catch (NullPointerException e) {
            // A NullPointerException from the platform lookup is rethrown as UnknownHostException
            // with the original as its cause, so callers see only the exception type Dns declares;
            // other UnknownHostExceptions pass through unchanged.
            UnknownHostException unknownHostException = new UnknownHostException(
                "VDOkHttpDns Broken system behaviour for dns lookup of "
                        + hostname);
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }

}
