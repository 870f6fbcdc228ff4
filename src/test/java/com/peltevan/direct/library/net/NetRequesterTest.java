/*
 * Runs NetRequester.post against a local MockWebServer whose address goes into the "thor.host"
 * system property before each test and is reset afterwards. A Recorder callback appends each event
 * to a list: "start", the parsed result's state, or "code:text" for an error. await() pumps the
 * main looper until two events are in. The tests then check the request path, the encoded body and
 * the exact order of the callbacks.
 */
package com.peltevan.direct.library.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * NetRequester posts through the client the program's start set up (NetClient on the gateway).
 */
@RunWith(RobolectricTestRunner.class)
public class NetRequesterTest {

    /**
     * Target type for the response's "result" object; state receives its "state" value, e.g. "ok".
     */
    public static class Upload {
        public String state;
    }

    private final MockWebServer server = new MockWebServer();
    /**
     * A copy-on-write list, since callbacks may add to it on another thread while await() reads
     * its size.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("thor.host", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        // Resets the property to a fixed local address so later tests do not keep this server's
        // port.
        System.setProperty("thor.host", "http://localhost:9");
        server.shutdown();
    }

    private class Recorder implements NetCallbacks.Callback<Upload> {
        public void onStart() {
            events.add("start");
        }

        public void onSuccess(Upload data) {
            events.add(data.state);
        }

        /**
         * Errors arrive as a VersionInfo. Its code and name carry the gateway status code and
         * description, as "10:no" in the last test shows.
         */
        public void onError(VersionInfo error) {
            events.add(error.getVersionCode() + ":" + error.getVersionName());
        }
    }

    /**
     * Up to 500 rounds of idle plus a 10 ms sleep, about five seconds. It stops once the start
     * event and the result or error event are both in.
     */
    private void await() throws InterruptedException {
        for (int i = 0; i < 500 && events.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void postSendsTheParamsAndParsesTheCallbackType() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":0},\"result\":{\"state\":\"ok\"}}"));
        // Scope, name and version form the path, the map becomes body params, and the last
        // argument (null here) holds extra path params, as the next test shows.
        NetRequester.INSTANCE.post(new RequestParams("vmonitor", "peltevan.log.upload", "1.0",
                Collections.singletonMap("sdkUrl", "u1"), false, null, null, null, true, true, null), new Recorder());
        await();
        RecordedRequest request = server.takeRequest();
        assertEquals("/vmonitor/peltevan.log.upload/1.0", request.getPath());
        // The body is URL-encoded, so it is decoded before looking for the JSON pair
        // "sdkUrl":"u1".
        assertTrue(URLDecoder.decode(request.getBody().readUtf8(), "UTF-8").contains("\"sdkUrl\":\"u1\""));
        // Order matters: onStart must come before onSuccess, and no other event may appear.
        assertEquals(java.util.Arrays.asList("start", "ok"), events);
    }

    @Test
    public void extraPathParamsReachTheGatewayPath() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":0},\"result\":{\"state\":\"ok\"}}"));
        // The last-position map ends up as a query string: shopId=s1 becomes "?shopId=s1" on the
        // gateway path.
        NetRequester.INSTANCE.post(new RequestParams("vmonitor", "x", "1.0", null, false, null, null, null, true, true,
                Collections.singletonMap("shopId", "s1")), new Recorder());
        await();
        assertEquals("/vmonitor/x/1.0?shopId=s1", server.takeRequest().getPath());
    }

    @Test
    public void gatewayErrorReachesOnError() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":10,\"message\":\"bad\",\"description\":\"no\"}}"));
        NetRequester.INSTANCE.post(new RequestParams("vmonitor", "x", "1.0", null, false, null, null, null, true, true, null), new Recorder());
        await();
        // events.get(0) is "start". The error text is the description "no", not the message "bad".
        assertEquals("10:no", events.get(1));
    }
}
