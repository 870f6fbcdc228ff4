/*
 * Resolves a host name to addresses for the resolver interface it implements, trying three sources
 * in turn. These are the adaptee DNS from ThorManager, then OkHttp's Dns.SYSTEM, then a direct
 * getAllByName call. A source that returns null or an empty list, or a system lookup that throws,
 * passes on to the next.
 */
package com.jalnelix.android.lib.protocol.thor;

import com.jalnelix.android.lib.adaptee.AdapteeDns;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

import org.chromium.net.g;

final class ThorDnsForCronet implements g {
    @Override
    public List<InetAddress> resolve(String host) throws UnknownHostException {
        if (host == null) {
            throw new UnknownHostException();
        }
        //use adaptee dns
        AdapteeDns adapteeDns = ThorManager.getInstance().getAdapteeManager().getDns();
        if (adapteeDns != null) {
            List<InetAddress> result = adapteeDns.lookup(host);
            if (result != null && result.size() > 0) {
                return result;
            }
        }

        // Any exception here, including UnknownHostException, is only printed, so the last step
        // still runs.
        try {
            //use system dns
            List<InetAddress> result = Dns.SYSTEM.lookup(host);
            if (result != null && result.size() > 0) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Broken system implementations may throw NullPointerException from getAllByName,
        // so turn it into an UnknownHostException here.
        try {
            // Inet4Address.getAllByName is the static method inherited from InetAddress, so it is
            // not limited to IPv4 addresses. An UnknownHostException from it propagates to the
            // caller.
            return Arrays.asList(Inet4Address.getAllByName(host));
        } catch (NullPointerException e) {
            UnknownHostException unknownHostException =
                    new UnknownHostException("Thor Broken system behaviour for dns lookup of " + host);
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }
}
