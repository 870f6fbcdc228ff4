/*
 * Checks that a config version announced in a gateway response header makes ConfigCenter fetch and
 * store the new config. setUp starts a MockWebServer, points "thor.host" at it, and initializes
 * ThorManager and then ConfigCenter on the test application. The test queues an ordinary response
 * whose header announces version 5, followed by the config payload with its MD5. It then polls
 * getConfigParams until the stored value can be read.
 */
package com.qualator.configcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorConfiguration;
import com.jalnelix.android.lib.protocol.thor.ThorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ConfigCenterTest {

    private MockWebServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        System.setProperty("thor.host", "http://127.0.0.1:" + server.getPort());
        context = RuntimeEnvironment.getApplication();
        ThorManager.getInstance().init(context, ThorConfiguration.newBuilder().json(1).apm(-1).httpdns(false).thorClient("okhttp").build());
        ConfigCenter.getInstance().init(context);
    }

    @After
    public void tearDown() throws Exception {
        System.setProperty("thor.host", "http://localhost:9");
        server.shutdown();
    }

    @Test
    public void newConfigVersionIsFetchedStoredAndRead() throws Exception {
        String config = "{\"live\":{\"maxGoods\":\"30\"}}";
        // Hex MD5 of the exact config text. %032x pads it to 32 digits, so a digest that starts
        // with zero bytes keeps its full length.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(config.getBytes(StandardCharsets.UTF_8))));
        // any gateway answer can announce a new config version
        server.enqueue(new MockResponse().setHeader("x-appconfver", "[{\"t\":100,\"v\":5}]").setBody("{\"status\":{\"code\":0},\"result\":{}}"));
        server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":0},\"result\":{\"md5\":\"" + md5
                + "\",\"version\":5,\"config\":" + config + "}}"));
        // The callback is null and not on the UI thread; only the header's side effect matters
        // here.
        ThorBuilder.newThorBuilder().setScope("live").setName("list").setVersion("1.0").setCallbackOnUI(false).executeAsync(null);

        String value = null;
        // Up to 300 polls at 20 ms, about six seconds, until "live"/"maxGoods" resolves.
        for (int i = 0; i < 300 && value == null; i++) {
            Thread.sleep(20);
            value = ConfigCenter.getInstance().getConfigParams(context, null, "live", "maxGoods");
        }
        assertEquals("30", value);
        // The first recorded request is the ordinary live/list call and is skipped.
        server.takeRequest();
        RecordedRequest fetch = server.takeRequest();
        assertEquals("/phenix/appconf.static/1.0", fetch.getPath());
        // The fetch body sends version "0" as a string, not the announced 5.
        assertTrue(java.net.URLDecoder.decode(fetch.getBody().readUtf8(), "UTF-8").contains("\"version\":\"0\""));
    }
}
