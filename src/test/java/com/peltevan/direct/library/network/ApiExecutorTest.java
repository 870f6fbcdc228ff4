/*
 * Checks ApiExecutor.execute against a local MockWebServer reached through the "thor.host" system
 * property. The shared callback records a success result only when it runs on the main looper,
 * storing "off main thread" otherwise. It records failures as ApiError objects and nothing for
 * onFinished. The tests cover a success, a gateway error, a status code that becomes a local
 * broadcast instead of a callback, and a call made with no active network.
 */
package com.peltevan.direct.library.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Gateway calls go to a local server (the thor.host setting) and come back on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiExecutorTest {

    private final MockWebServer server = new MockWebServer();
    private final List<Object> events = new ArrayList<>();

    /**
     * A success delivered on another thread leaves the marker string in events, so the later
     * contains("shop") check fails with that marker as its message.
     */
    private final ApiCallbacks.Callback2<Object> callback = new ApiCallbacks.Callback2<Object>() {
        public void onSuccess(Object result) {
            events.add(Looper.myLooper() == Looper.getMainLooper() ? result : "off main thread");
        }

        public void onFail(ApiError error) {
            events.add(error);
        }

        public void onFinished() {
        }
    };

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("thor.host", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        System.setProperty("thor.host", "http://localhost:9");
        server.shutdown();
    }

    /**
     * idleFor advances the main looper's clock as well as running due tasks, so delayed posts fire
     * too. The loop gives up after 500 rounds of 100 ms steps and 10 ms sleeps.
     */
    private void await() throws InterruptedException {
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void resultComesBackOnTheMainThread() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":0},\"result\":{\"name\":\"shop\"}}"));
        ApiExecutor.getInstance().execute("shop", "get", "1.0", Collections.singletonMap("id", "7"), callback);
        await();
        // The path is built from scope, name and version: "shop", "get", "1.0" give
        // "/shop/get/1.0".
        assertEquals("/shop/get/1.0", server.takeRequest().getPath());
        assertEquals(1, events.size());
        // The result is checked through its string form, since the callback only types it as
        // Object. The assertion message shows what actually arrived.
        assertTrue(String.valueOf(events.get(0)), String.valueOf(events.get(0)).contains("shop"));
    }

    @Test
    public void failureCarriesTheServerText() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":10,\"message\":\"bad\",\"description\":\"店铺不存在\"}}"));
        ApiExecutor.getInstance().execute("shop", "get", "1.0", null, callback);
        await();
        // The cast only works if onFail ran rather than onSuccess.
        ApiError error = (ApiError) events.get(0);
        assertEquals(10, error.getCode());
        assertTrue(error.isSuccess());
        // getDetail carries the status description, not the message "bad".
        assertEquals("店铺不存在", error.getDetail());
    }

    @Test
    public void realNameCodeAsksTheOpenPagesInsteadOfFailing() throws Exception {
        final AtomicReference<Intent> asked = new AtomicReference<>();
        // A receiver on the app's LocalBroadcastManager captures the needRealCertify action, which
        // status code 20 should trigger.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                asked.set(intent);
            }
        }, new IntentFilter("com.peltevan.direct.action.needRealCertify"));
        server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":20,\"message\":\"need certify\"}}"));
        ApiExecutor.getInstance().execute("shop", "get", "1.0", null, callback);
        // Waits on the broadcast rather than on events, because this case should produce no
        // callback.
        for (int i = 0; i < 500 && asked.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertNotNull(asked.get());
        // Neither onSuccess nor onFail may have fired for code 20.
        assertTrue(events.isEmpty());
    }

    @Test
    public void withoutNetworkTheCallFailsOnceAndSendsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a single idle() is enough: the failure comes without any request
        // being made.
        shadowOf(cm).setActiveNetworkInfo(null);
        ApiExecutor.getInstance().execute("shop", "get", "1.0", null, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        // The executor reports this case with code -1860, and the server must have seen zero
        // requests.
        assertEquals(-1860, ((ApiError) events.get(0)).getCode());
        assertEquals(0, server.getRequestCount());
    }
}
