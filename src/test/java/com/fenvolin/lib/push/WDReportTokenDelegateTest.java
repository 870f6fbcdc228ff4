/*
 * Checks WDReportTokenDelegate against a MockWebServer standing in for the Thor gateway. The
 * thor.host system property points the gateway at the server, and ThorManager is set up with an
 * okhttp client before PushManager gets the two Getui channels and a delegate subclass that fixes
 * the user type and notify status. The report helper calls reportToken, then pumps the main looper
 * until the callback result lands. The test inspects the recorded form request's path and its
 * URL-encoded JSON param. It then sends a non-zero status code, which must surface as a failure
 * carrying the server's message.
 */
package com.fenvolin.lib.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fenvolin.lib.gtpush.GetuiPlusPushChannel;
import com.fenvolin.lib.gtpush.GetuiPushChannel;
import com.jalnelix.android.lib.protocol.thor.ThorConfiguration;
import com.jalnelix.android.lib.protocol.thor.ThorManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WDReportTokenDelegateTest {
    /**
     * Each test instance gets its own server, which tearDown shuts down.
     */
    private final MockWebServer server = new MockWebServer();
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        PushManagerTest.resetSingletons();
    }

    @After
    public void tearDown() throws Exception {
        // Points thor.host away from the server being shut down, so later tests do not send
        // requests to it.
        System.setProperty("thor.host", "http://localhost:9");
        server.shutdown();
    }

    private void report(PushManager manager) throws InterruptedException {
        // Counts the results so far so that the wait can tell when this call's own callback has
        // arrived.
        int before = results.size();
        manager.reportToken(Collections.singletonMap("userScene", "4"), new TokenReportCallback() {
            @Override
            public void onReportSuccess() {
                results.add("ok");
            }

            @Override
            public void onReportFailure(String errorMsg) {
                results.add("failed " + errorMsg);
            }
        });
        // The upload runs off the main thread and the callback may be posted back, so this idles
        // the looper and sleeps 10 ms, up to 500 times (at least five seconds), stopping once a
        // result appears.
        for (int i = 0; i < 500 && results.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void reportUploadsEachChannelsTokenThroughTheGateway() throws Exception {
        server.start();
        System.setProperty("thor.host", "http://127.0.0.1:" + server.getPort());
        Context context = RuntimeEnvironment.getApplication();
        ThorManager.getInstance().init(context, ThorConfiguration.newBuilder()
                .json(1).apm(-1).httpdns(false).thorClient("okhttp").build());
        PushManager manager = PushManager.getInstance(context);
        // No listener or token callback is configured here; only the delegate, with user type "1"
        // and notify status 1, takes part.
        manager.init(Arrays.asList(new GetuiPushChannel(), new GetuiPlusPushChannel()),
                new PushConfig.PushConfigBuilder().setReportDelegate(new WDReportTokenDelegate(context) {
                    @Override
                    protected String getUserType() {
                        return "1";
                    }

                    @Override
                    protected int getNotifyStatus() {
                        return 1;
                    }
                }).build());
        // The token is written straight to the store after init, so the report reads cid-9 from
        // there.
        PushTokenStore.saveToken(context, PushConstants.PushType.GETUI, "cid-9");

        // Status code 0 is treated as success, and a successful upload records the last-report
        // time under key_lost_report_token.
        server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":0},\"result\":\"done\"}"));
        report(manager);
        assertEquals(Arrays.asList("ok"), results);
        assertTrue(PushPreferences.getLong(context, "key_lost_report_token") > 0);

        // takeRequest returns the first recorded request, which is the successful upload.
        RecordedRequest request = server.takeRequest();
        assertEquals("/gmspush/push.uploadToken/1.0", request.getPath());
        JSONObject param = null;
        // The body is form-encoded; only the param= field is decoded and parsed as JSON.
        for (String field : request.getBody().readUtf8().split("&")) {
            if (field.startsWith("param=")) {
                param = new JSONObject(URLDecoder.decode(field.substring(6), "UTF-8"));
            }
        }
        JSONArray tokens = param.getJSONArray("uploadTokens");
        // GETUI_PLUS has no token, so one entry is expected: cid-9 with tokenType 3001 and
        // channelStatus "1".
        assertEquals("GETUI_PLUS is not reported", 1, tokens.length());
        assertEquals(3001, tokens.getJSONObject(0).getInt("tokenType"));
        assertEquals("cid-9", tokens.getJSONObject(0).getString("token"));
        assertEquals("1", tokens.getJSONObject(0).getString("channelStatus"));
        assertEquals("0", param.getString("loginStatus"));
        // notifyStatus comes from the overridden getNotifyStatus; loginStatus and userAction are
        // expected as "0" and "3".
        assertEquals("1", param.getString("notifyStatus"));
        assertEquals("3", param.getString("userAction"));

        // Status code 2 with message "busy" must reach onReportFailure with that message
        // unchanged.
        server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":2,\"message\":\"busy\"}}"));
        report(manager);
        assertEquals("failed busy", results.get(1));
    }
}
