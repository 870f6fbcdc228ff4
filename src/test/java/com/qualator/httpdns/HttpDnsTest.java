/*
 * Tests HTTP DNS resolution against a MockWebServer that plays the multi-resolve endpoint. setUp
 * starts the server, points the httpdns.url system property at it and initialises HttpDNSManager;
 * tearDown redirects the property and stops the server. Because HttpDnsSource.lookup returns null
 * until an asynchronous answer has been cached, each test polls it. The tests cover repeat lookups
 * served from the cache, a network change emptying the cache, and a host the source does not
 * handle falling back to system DNS.
 */
package com.qualator.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnelix.android.lib.adapter.DnsCache;
import com.jalnelix.android.lib.adapter.DnsResolver;
import com.jalnelix.android.lib.adapter.HttpDnsSource;
import com.qualator.httpdns.core.DnsConfig;
import com.qualator.httpdns.core.HttpDNSManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // answers each asked host (but the resolver's own) with one loopback address
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                StringBuilder domains = new StringBuilder();
                // The body is a comma-separated host list; splitting can yield empty pieces (for
                // example "a," gives "a" and ""), which are skipped along with hosts starting with
                // "compass.".
                for (String host : request.getBody().readUtf8().split(",")) {
                    if (host.isEmpty() || host.startsWith("compass.")) {
                        continue;
                    }
                    // A comma goes before every entry except the first, so hosts a and b give
                    // [{...a...},{...b...}] inside result, with code 2000 around it.
                    domains.append(domains.length() == 0 ? "" : ",")
                            .append("{\"host\":\"").append(host).append("\",\"ttl\":300,\"ips\":[{\"ip\":\"127.0.0.2\"}]}");
                }
                return new MockResponse().setBody("{\"code\":2000,\"result\":[" + domains + "]}");
            }
        });
        server.start();
        // The property is set before init, which is expected to read the endpoint from it.
        System.setProperty("httpdns.url", server.url("/dns/multi_resolve").toString());
        HttpDNSManager.getInstance().init(RuntimeEnvironment.getApplication(),
                DnsConfig.builder().setEnv(3).setJsonType(1).setMonitorType(-1).build());
    }

    @After
    public void tearDown() throws Exception {
        // The property is pointed at localhost port 9 rather than cleared, so later requests go to
        // that address and not to this server once it is shut down.
        System.setProperty("httpdns.url", "http://localhost:9/dns/multi_resolve");
        server.shutdown();
    }

    @Test
    public void gatewayHostResolvesThroughTheDnsServerAndIsCached() throws Exception {
        HttpDnsSource source = new HttpDnsSource();
        List<String> ips = null;
        // The first lookup returns null while the request is in flight; polling allows up to 200 ×
        // 20 ms = 4 s.
        for (int i = 0; i < 200 && ips == null; i++) {
            ips = source.lookup("thor.shop.example");
            Thread.sleep(20);
        }
        assertNotNull("not resolved", ips);
        assertEquals("127.0.0.2", ips.get(0));
        // The request count is taken only after the host has resolved, so any extra request made
        // through DnsCache would raise it.
        int asked = server.getRequestCount();

        List<InetAddress> addresses = new DnsCache(source).resolve("thor.shop.example");
        assertEquals("127.0.0.2", addresses.get(0).getHostAddress());
        assertEquals("served from the cache", asked, server.getRequestCount());
    }

    /**
     * Sets the shadowed active network (null means none), broadcasts the connectivity change, and
     * idles the main looper so receivers have run before this returns.
     */
    private static void network(Context context, NetworkInfo info) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkChangeDropsTheCachedAddresses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // the cache keeps entries per network: settle on wifi first
        network(context, wifi);
        // Dropping the network and bringing wifi back produces a real change, leaving the cache
        // settled on wifi.
        network(context, null);
        network(context, wifi);
        HttpDnsSource source = new HttpDnsSource();
        for (int i = 0; i < 200 && source.lookup("thor.shop.example") == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(source.lookup("thor.shop.example"));
        // answers still on their way (the refresh and earlier lookups) land before the server changes
        Thread.sleep(300);
        // From here on every answer is empty, so a refresh after the next network change cannot
        // refill the entry.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"code\":2000,\"result\":[]}");
            }
        });
        network(context, null);
        network(context, wifi);
        // Gives the clearing and any refresh started by the change time to finish before the
        // lookup.
        Thread.sleep(200);
        assertNull("cache cleared", source.lookup("thor.shop.example"));
    }

    @Test
    public void hostOutsideTheWhiteListFallsBackToTheSystem() throws Exception {
        // HttpDnsSource gives null for a host it does not handle, while DnsResolver still resolves
        // it through the system, here to a loopback address.
        assertNull(new HttpDnsSource().lookup("localhost"));
        assertTrue(new DnsResolver().lookup("localhost").get(0).isLoopbackAddress());
    }
}
