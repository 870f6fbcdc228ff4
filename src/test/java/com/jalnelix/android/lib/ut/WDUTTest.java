/*
 * Runs the WDUT tracking library end to end under Robolectric, against a MockWebServer that
 * answers every request with a status-0 body. Before each test, setUp clears the static instance
 * fields of LifecycleManager and DeviceIdManager, points the ut.report.url system property at the
 * server and calls WDUT.init; tearDown restores the earlier property and stops the server. The
 * tests drive WDUT calls, activity lifecycles and broadcasts. awaitEvent pulls uploaded requests
 * off the server, decrypts and gunzips each body, and searches the resulting JSON array for the
 * expected event. Config set through WDUT.setConfig is reset to null in finally blocks.
 */
package com.jalnelix.android.lib.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jalnelix.android.lib.lifecycle.app.LifecycleManager;
import com.jalnelix.android.lib.lifecycle.app.PageNameProvider;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.bean.config.UTConfig;
import com.jalnelix.android.lib.ut.core.AesCipher;
import com.jalnelix.android.lib.ut.core.ReportType;
import com.jalnelix.android.lib.ut.core.manager.DeviceIdManager;
import com.jalnelix.android.lib.ut.util.SharedPrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class WDUTTest {

    private MockWebServer server;
    private Application app;
    /**
     * Holds the property value that was in place before the test, or null if there was none.
     */
    private String reportUrl;

    @Before
    public void setUp() throws Exception {
        // One Application per process in the app; each test here brings a new one, so the
        // per-process singletons are cleared to bind to it.
        clearInstance(LifecycleManager.class);
        clearInstance(DeviceIdManager.class);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every path gets the same success body, so upload retries never depend on which
                // endpoint is hit.
                return new MockResponse().setBody("{\"status\":0,\"message\":\"ok\"}");
            }
        });
        server.start();
        // System.setProperty returns the previous value, which tearDown uses to restore or clear
        // the property.
        reportUrl = System.setProperty("ut.report.url", server.url("/log_wt").toString());
        app = RuntimeEnvironment.getApplication();
        // init runs only after the singletons are cleared and the URL property is set, so anything
        // it reads during setup sees the new server.
        WDUT.init(app, UTConfiguration.newBuilder().setAppKey("ut-key").setEnv(WDUT.Env.Online).build());
    }

    @After
    public void tearDown() throws Exception {
        // A null previous value means the property was unset; setProperty would throw on a null
        // value, so the property is cleared instead.
        if (reportUrl == null) {
            System.clearProperty("ut.report.url");
        } else {
            System.setProperty("ut.report.url", reportUrl);
        }
        server.shutdown();
    }

    /** Singletons bound to earlier Applications; kept so their lifecycle forwarders stay valid. */
    private static final List<Object> cleared = new ArrayList<>();

    /**
     * Each class must declare a static field named instance, or setUp fails with
     * NoSuchFieldException. On the first run the stored value may be null, which the list accepts.
     */
    private static void clearInstance(Class<?> type) throws Exception {
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        cleared.add(field.get(null));
        field.set(null, null);
    }

    /**
     * Reads uploads until one carries the event: each body is a gzip + AES packed JSON array.
     */
    private JSONObject awaitEvent(String eventId) throws Exception {
        return awaitEvent(eventId, null);
    }

    // an event of an earlier test's page may still be queued, so a page can be asked for
    private JSONObject awaitEvent(String eventId, String page) throws Exception {
        // A single 15 s deadline covers the whole search, and each takeRequest waits only for the
        // time that is left.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            RecordedRequest request = server.takeRequest(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            // A null request means nothing arrived before the deadline, so the loop stops and the
            // AssertionError below is thrown.
            if (request == null) {
                break;
            }
            byte[] body = request.getBody().readByteArray();
            // 0x1f is the first gzip magic byte, so a body starting with it would be unencrypted.
            // An empty body would fail here with an index error.
            assertNotEquals("packed, not plain gzip", 0x1f, body[0]);
            // Decryption comes first because the encryption wraps the gzip stream.
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(AesCipher.decrypt(body)));
            JSONArray logs = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
            for (int i = 0; i < logs.length(); i++) {
                // optString returns text for both string and numeric values, so an event_id stored
                // either way matches. A log with no page gives an empty string and never matches a
                // non-null page.
                if (eventId.equals(logs.getJSONObject(i).optString("event_id"))
                        && (page == null || page.equals(logs.getJSONObject(i).optString("page")))) {
                    return logs.getJSONObject(i);
                }
            }
        }
        throw new AssertionError("event " + eventId + " not uploaded");
    }

    @Test
    public void initMakesAndKeepsDeviceIdsAndUserIdentity() {
        WDUT.setChannel("ch-1");
        WDUT.setUserInfo("user-1", "fmt-1", "13800000000");

        String cuid = WDUT.getCUIDSync();
        String[] fromCallback = new String[1];
        // The assertion below reads the array right after this call, so it passes only if the
        // callback runs before getCUID returns.
        WDUT.getCUID(id -> fromCallback[0] = id);

        assertFalse(cuid.isEmpty());
        assertEquals(cuid, fromCallback[0]);
        assertEquals(cuid, WDUT.getSUIDSync());
        // The identity saved under key_kdentity must include the CUID, so the id survives in
        // shared preferences.
        assertTrue(SharedPrefsUtils.getString(app, "key_kdentity").contains(cuid));
        assertEquals("ch-1", WDUT.getUTInfo().channel);
        assertEquals("user-1", WDUT.getUTInfo().userId);
        assertEquals("fmt-1", WDUT.getUTInfo().formatUserId);
    }

    @Test
    public void trackedEventIsStoredPackedAndUploadedToTheReportUrl() throws Exception {
        List<String> reported = new CopyOnWriteArrayList<>();
        // The copy-on-write list can be read here while the callback adds entries from whichever
        // thread runs it.
        WDUT.addEventReportCallback(entries -> entries.forEach(e -> reported.add(String.valueOf(e.eventId))));
        WDUT.setChannel("ch-2");

        WDUT.trackEvent(UTEventInfo.newBuilder().setEventId(3001).setPage("home").setArg1("a1")
                .setReportType(ReportType.IMMEDIATELY).build());

        JSONObject log = awaitEvent("3001");
        assertEquals("home", log.getString("page"));
        assertEquals("a1", log.getString("arg1"));
        assertEquals("ch-2", log.getString("channel"));
        assertEquals("ut-key", log.getString("app_key"));
        assertEquals(WDUT.getCUIDSync(), log.getString("cuid"));
        // Report callbacks run only when the paused main looper is idled, so each pass advances it
        // by 100 ms, sleeps 50 ms and gives up after 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (!reported.contains("3001") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(reported.contains("3001"));
    }

    @Test
    public void pageEnterAndLeaveAreTrackedAndEventsFromOtherProcessesArrive() throws Exception {
        // setup drives the activity to resumed. It has no PageNameProvider, so its class name
        // becomes the current page.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(Activity.class.getName(), WDUT.getCurrentPage());
        assertNotNull(WDUT.getCurPageObj());

        controller.pause();
        // Pausing uploads event 2001 for this page. arg3 arrives as a string and must parse to a
        // non-negative number.
        JSONObject leave = awaitEvent("2001", Activity.class.getName());
        assertEquals(Activity.class.getName(), leave.getString("page"));
        assertTrue(Long.parseLong(leave.getString("arg3")) >= 0);

        Intent intent = new Intent("com.jalnelix.android.lib.ut.ACTION_TRACK_EVENT");
        intent.putExtra("key_event_id", 3002);
        intent.putExtra("key_page", "remote");
        intent.putExtra("key_report_type", 0);
        // The receiver for this action runs on the main looper, so the looper is idled before
        // waiting for the upload.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("remote", awaitEvent("3002").getString("page"));
    }

    public static class NamedActivity extends Activity implements PageNameProvider {
        @Override
        public String getPageName() {
            return "named-page";
        }
    }

    @Test
    public void aPageNamesItselfAndRenamingAnotherPageKeepsTheCurrentName() {
        // After pause, the current page is still the name the activity gave itself.
        Activity named = Robolectric.buildActivity(NamedActivity.class).setup().pause().get();
        assertEquals("named-page", WDUT.getCurrentPage());

        // This second activity resumes and becomes current, so renaming the paused one must not
        // change the current page.
        Robolectric.buildActivity(Activity.class).setup();
        WDUT.updatePageName(named, "renamed");
        assertEquals(Activity.class.getName(), WDUT.getCurrentPage());
    }

    @Test
    public void sessionRenewsOnlyAfterTheAppStaysInBackgroundPastTheRefreshDuration() throws Exception {
        UTConfig config = new UTConfig();
        // With a refresh duration of 1, the test expects the 1100 ms background stay below to
        // renew the session, and an immediate return not to.
        config.utSessionRefreshDuration = 1;
        WDUT.setConfig(config);
        try {
            ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
            String session = WDUT.getSession();
            // A quick trip to the background and straight back keeps the same session.
            controller.pause().stop().restart().resume();
            assertEquals(session, WDUT.getSession());

            controller.pause().stop();
            Thread.sleep(1100);
            controller.restart().resume();
            assertNotEquals(session, WDUT.getSession());
        } finally {
            WDUT.setConfig(null);
        }
    }
}
