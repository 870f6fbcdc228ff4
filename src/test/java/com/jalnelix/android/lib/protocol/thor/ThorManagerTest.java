/*
 * Robolectric tests for the Thor gateway client against a MockWebServer. setUp points the
 * thor.host system property at the server and initialises the shared ThorManager with an OkHttp
 * client and an account handler that records login requests. Calls built with ThorBuilder, or made
 * through an annotated service interface, are then answered by queued responses. The tests check
 * the request path, method, header and form body, the parsing of typed results, and how JSON
 * status codes and HTTP errors map to ThorException codes. Asynchronous callbacks are awaited by
 * polling the main looper.
 */
package com.jalnelix.android.lib.protocol.thor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ThorManagerTest {

    /**
     * Public fields let the name and count in the response JSON fill in the result.
     */
    public static class Shop {
        public String name;
        public int count;
    }

    /**
     * Calls through this interface take their scope, name and version from the annotation. The
     * service test expects the path /shop/get/2.0, with the id parameter inside the param form
     * field.
     */
    interface ShopApi {
        @ThorApi(scope = "shop", name = "get", version = "2.0")
        ThorResult<Shop> get(@ThorParameter("id") String id) throws ThorException;
    }

    private MockWebServer server;
    /**
     * Set by the account handler's onNeedLogin and null until a login is asked for.
     */
    private final AtomicReference<ThorStatus> needLogin = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The port of this test's server is written into thor.host before init, so the gateway
        // calls are sent to it.
        System.setProperty("thor.host", "http://127.0.0.1:" + server.getPort());
        ThorManager.getInstance().init(RuntimeEnvironment.getApplication(), ThorConfiguration.newBuilder()
                .json(1).apm(-1).httpdns(false).thorClient("okhttp")
                .accountHandler(new ThorAccountErrorHandler() {
                    public void onNeedLogin(Context context, ThorStatus status) {
                        needLogin.set(status);
                    }

                    public void onNeedRefreshToken(Context context, ThorStatus status) {
                    }

                    public void onNeedAccessRight(Context context, ThorStatus status) {
                    }

                    public void onNeedRealCertify(Context context, ThorStatus status) {
                    }
                }).build());
    }

    @After
    public void tearDown() throws Exception {
        // Resetting the property moves the host away from this server's port once the test ends.
        System.setProperty("thor.host", "http://localhost:9");
        server.shutdown();
    }

    /** Runs the main looper until the callback has finished. */
    private static void await(AtomicReference<?> done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, stopping as soon as the reference is set.
        for (int i = 0; i < 500 && done.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no callback", done.get());
    }

    @Test
    public void builderCallSendsTheFormAndParsesTheResult() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":0,\"message\":\"ok\"},\"result\":{\"name\":\"shop\",\"count\":2}}"));
        final AtomicReference<Shop> result = new AtomicReference<>();
        final AtomicReference<Object> finished = new AtomicReference<>();
        ThorBuilder.newThorBuilder().setScope("shop").setName("get").setVersion("1.0")
                .setRequest(Collections.singletonMap("id", "7"))
                .executeAsync(new ThorCallback<Shop>(Shop.class) {
                    public void onSuccess(ThorStatus status, Shop shop) {
                        result.set(shop);
                    }

                    public void onFailure(ThorException te) {
                        finished.set(te);
                    }

                    public void onFinished() {
                        // compareAndSet keeps an exception already stored by onFailure, so
                        // finished ends as TRUE only when the call finished without failing.
                        finished.compareAndSet(null, Boolean.TRUE);
                    }
                });
        await(finished);
        assertEquals(Boolean.TRUE, finished.get());
        assertEquals("shop", result.get().name);
        assertEquals(2, result.get().count);

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/shop/get/1.0", request.getPath());
        assertEquals("http", request.getHeader("x-schema"));
        // The body is form-encoded, so it is decoded before the test looks for the param JSON and
        // the platform field.
        String body = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
        assertTrue(body, body.contains("param={\"id\":\"7\"}"));
        assertTrue(body, body.contains("\"platform\":\"android\""));
    }

    @Test
    public void serviceCallReturnsTheTypedResult() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":0},\"result\":{\"name\":\"s2\",\"count\":5}}"));
        final AtomicReference<Object> answer = new AtomicReference<>();
        // The service call blocks until the response arrives, so it runs on its own thread, joined
        // for up to 10 seconds. A throwable is stored instead of a result, and the cast below then
        // fails the test.
        Thread thread = new Thread(() -> {
            try {
                answer.set(ThorManager.getInstance().getService(ShopApi.class).get("9").getResult());
            } catch (Throwable e) {
                answer.set(e);
            }
        });
        thread.start();
        thread.join(10000);
        assertEquals("s2", ((Shop) answer.get()).name);
        RecordedRequest request = server.takeRequest();
        // The version 2.0 in the path comes from the annotation on ShopApi.
        assertEquals("/shop/get/2.0", request.getPath());
        assertTrue(URLDecoder.decode(request.getBody().readUtf8(), "UTF-8").contains("param={\"id\":\"9\"}"));
    }

    @Test
    public void accountErrorFailsTheCallAndAsksForLogin() throws Exception {
        // JSON status code 2 with subCode 0 must map to ACCOUNT_ERROR_NEED_LOGIN and keep the
        // server's message.
        server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":2,\"subCode\":0,\"message\":\"LOGIN ERROR\"}}"));
        final AtomicReference<ThorException> failure = new AtomicReference<>();
        ThorBuilder.newThorBuilder().setScope("shop").setName("list").setVersion("1.0")
                .executeAsync(new ThorCallback<String>() {
                    public void onSuccess(ThorStatus status, String s) {
                    }

                    public void onFailure(ThorException te) {
                        failure.set(te);
                    }
                });
        await(failure);
        assertEquals(ThorCode.ACCOUNT_ERROR_NEED_LOGIN.getCode(), failure.get().getCode());
        assertEquals("LOGIN ERROR", failure.get().getMessage());
        // Idling once more lets the account handler run, if it was posted to the main looper,
        // before its status is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, needLogin.get().getCode());
    }

    @Test
    public void serverErrorIsANetworkFailure() throws Exception {
        // A 502 with no body fails at the HTTP level, and the HTTP status is carried as the
        // subCode.
        server.enqueue(new MockResponse().setResponseCode(502));
        final AtomicReference<ThorException> failure = new AtomicReference<>();
        ThorBuilder.newThorBuilder().setScope("shop").setName("list").setVersion("1.0")
                .executeAsync(new ThorCallback<String>() {
                    public void onSuccess(ThorStatus status, String s) {
                    }

                    public void onFailure(ThorException te) {
                        failure.set(te);
                    }
                });
        await(failure);
        assertEquals(ThorCode.HTTP_ERROR_STATUS_CODE_NOT_200.getCode(), failure.get().getCode());
        assertEquals(502, failure.get().getSubCode());
    }

    @Test
    public void timestampErrorWithoutServerTimeKeepsTheClock() throws Exception {
        // The first response carries status code 40 with an empty data object and the second
        // succeeds, so the call is expected to be sent twice and end in success.
        server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":40,\"data\":{}}}"));
        server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":0},\"result\":\"ok\"}"));
        final AtomicReference<Object> finished = new AtomicReference<>();
        ThorBuilder.newThorBuilder().setScope("shop").setName("list").setVersion("1.0")
                .executeAsync(new ThorCallback<String>() {
                    public void onSuccess(ThorStatus status, String s) {
                        finished.set(s);
                    }

                    public void onFailure(ThorException te) {
                        finished.set(te);
                    }
                });
        await(finished);
        assertEquals("ok", finished.get());
        // The first recorded request is skipped. The second body must carry a timestamp within one
        // minute of the local clock, showing the time was not shifted when no server time was
        // given.
        server.takeRequest();
        String body = URLDecoder.decode(server.takeRequest().getBody().readUtf8(), "UTF-8");
        // The regex keeps only the digits after timestamp=, so a body containing timestamp=12345
        // gives 12345.
        long timestamp = Long.parseLong(body.replaceAll(".*timestamp=(\\d+).*", "$1"));
        assertTrue(body, Math.abs(System.currentTimeMillis() - timestamp) < 60000);
    }

    @Test
    public void signedCallWithoutTheNativeLibraryIsNotSent() throws Exception {
        // Re-initialising with an app key and secret makes calls signed. Without the native
        // library the call must fail with IO_ERROR_JNI_UNSATISFIED_LINK and the server must
        // receive nothing.
        ThorManager.getInstance().init(RuntimeEnvironment.getApplication(), ThorConfiguration.newBuilder()
                .json(1).apm(-1).httpdns(false).thorClient("okhttp").appKey("key").appSecret("secret").build());
        final AtomicReference<ThorException> failure = new AtomicReference<>();
        ThorBuilder.newThorBuilder().setScope("shop").setName("list").setVersion("1.0")
                .executeAsync(new ThorCallback<String>() {
                    public void onSuccess(ThorStatus status, String s) {
                    }

                    public void onFailure(ThorException te) {
                        failure.set(te);
                    }
                });
        await(failure);
        assertEquals(ThorCode.IO_ERROR_JNI_UNSATISFIED_LINK.getCode(), failure.get().getCode());
        assertEquals(0, server.getRequestCount());
    }

    @Test(expected = IllegalStateException.class)
    public void gatewayCodecsCannotBeSwapped() {
        // Replacing the zip codec on the adaptee manager must throw IllegalStateException.
        ThorManager.getInstance().getAdapteeManager().setZip(data -> data);
    }
}
