/*
 * Resolves host names for OkHttp by trying three sources in turn: the resolver supplied by the
 * adaptee manager, OkHttp's system resolver, and then InetAddress.getAllByName. It moves to the
 * next source whenever one gives null or an empty list.
 */
package com.jalnelix.android.lib.protocol.thor;

import com.jalnelix.android.lib.adaptee.AdapteeDns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

final class ThorDnsForOkHttp implements Dns {
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // A null name is rejected up front, before any resolver is asked.
        if (hostname == null) {
            throw new UnknownHostException();
        }

        AdapteeDns dns = ThorManager.getInstance().getAdapteeManager().getDns();
        if (dns != null) {
            List<InetAddress> result = dns.resolve(hostname);
            if (result != null && result.size() > 0) {
                return result;
            }
        }

        try {
            List<InetAddress> result = Dns.SYSTEM.lookup(hostname);
            if (result != null && result.size() > 0) {
                return result;
            }
        } catch (Exception e) {
            // A failure of the system lookup is only printed, so control falls through to the
            // last-resort lookup below.
            e.printStackTrace();
        }

        // Last resort. An UnknownHostException from here reaches the caller. A
        // NullPointerException is rethrown as an UnknownHostException that keeps it as the cause.
        try {
            InetAddress[] inetAddressArray = InetAddress.getAllByName(hostname);
            return Arrays.asList(inetAddressArray);
        } catch (NullPointerException e) {
            UnknownHostException unknownHostException = new UnknownHostException("Thor Broken system behaviour for dns lookup of " + hostname);
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }
}
