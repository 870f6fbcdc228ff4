/*
 * Drives PushManager and PushMessageHandler through the Getui channels under Robolectric. A
 * listener, a token callback and a report delegate all append to one ordered list, so the
 * assertions check both what happened and in what order. Before each test, static singletons and
 * report flags are cleared by reflection. The init helper builds a PushConfig with the three
 * recorders, initializes the manager and drains the push executor and main looper. The tests cover
 * reporting a stored token, client id arrival, report throttling, duplicate and channel-filtered
 * messages, notification events and clicks, and the query methods. WDReportTokenDelegateTest
 * reuses resetSingletons and drain.
 */
package com.fenvolin.lib.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.lib.gtpush.GeTuiIntentService;
import com.fenvolin.lib.gtpush.GetuiPlusPushChannel;
import com.fenvolin.lib.gtpush.GetuiPushChannel;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /** Events seen by the listener, the token callback and the report delegate, in order. */
    private final List<String> events = new ArrayList<>();
    /**
     * Collects the tags handed to the overriding channel's setTags, in order.
     */
    private final List<String> tagsApplied = new ArrayList<>();
    /**
     * Stays true only if every onPayloadReceived call ran on the main looper; &= keeps the first
     * false.
     */
    private boolean callbackOnMain = true;
    /**
     * Picks whether the fake delegate answers with success or with a failure message of "down".
     */
    private boolean reportSucceeds = true;

    /**
     * Each listener method records a short tagged line, so one list shows the interleaving with
     * the token callback and the report delegate.
     */
    private final PushEventListener listener = new LoggingPushCallback() {
        @Override
        public void onReceivePushToken(Context c, PushConstants.PushType type, String token, boolean isChanged) {
            events.add("token " + type + " " + token + " " + isChanged);
        }

        @Override
        public void onNoTokenError(Context c) {
            events.add("no token");
        }

        @Override
        public void onPushMessageArrived(Context c, PushConstants.PushType type, String payload, boolean isNotified) {
            events.add("arrived " + payload);
        }

        @Override
        public void onPushMessageShown(Context c, PushConstants.PushType type, String payload) {
            events.add("shown " + payload);
        }

        @Override
        public void onPushMessageIgnored(Context c, PushConstants.PushType type, String payload) {
            events.add("ignored " + payload);
        }

        @Override
        public void onPushMessageDeleted(Context c, PushConstants.PushType type, String payload) {
            events.add("deleted " + payload);
        }
    };

    /**
     * Payloads that pass are expected in onPayloadReceived. The tests expect duplicate and
     * channel-filtered payloads to come through onTokenReceived, hence the "dropped" label.
     */
    private final PushTokenChangeCallback tokenCallback = new PushTokenChangeCallback() {
        @Override
        public void onPayloadReceived(PushConstants.PushType type, String payload, boolean showNotification) {
            callbackOnMain &= Looper.myLooper() == Looper.getMainLooper();
            events.add("received " + payload);
        }

        @Override
        public void onTokenReceived(PushConstants.PushType type, String payload) {
            events.add("dropped " + payload);
        }

        @Override
        public void onMessageArrived(PushConstants.PushType type, String payload, boolean showNotification) {
        }
    };

    /**
     * Records the reported tokens and the extra map, then answers the callback synchronously. A
     * report therefore shows up as one event before the caller's callback runs.
     */
    private final TokenReportDelegate reportDelegate = new TokenReportDelegate() {
        @Override
        public void reportToken(List<PushToken> tokens, TokenReportCallback callback, Map<String, String> extra) {
            events.add("report " + tokens + " " + extra);
            if (reportSucceeds) {
                callback.onReportSuccess();
            } else {
                callback.onReportFailure("down");
            }
        }
    };

    @Before
    public void setUp() throws Exception {
        resetSingletons();
    }

    /** The push singletons keep the first context and registration; each test starts without them. */
    static void resetSingletons() throws Exception {
        // Clearing both instance and channels lets getInstance bind to this test's context and
        // init register channels afresh. Clearing tokenReported and lastReportedTokens stops
        // earlier reports from throttling this test.
        setStatic(PushManager.class, "instance", null);
        setStatic(PushManager.class, "channels", null);
        setStatic(PushMessageStore.class, "instance", null);
        setStatic(PushMessageHandler.class, "tokenReported", false);
        setStatic(PushMessageHandler.class, "lastReportedTokens", null);
    }

    /**
     * Static fields take null as the target object; setAccessible is needed because the fields are
     * private.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs what the push executor and the main looper have queued, twice over for their hand-offs. */
    static void drain() throws InterruptedException {
        // Work can hop from the executor to the main looper and back, so two rounds are run. Each
        // round waits up to 5 s for a marker task submitted to TaskExecutor, then runs everything
        // pending on the main looper.
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            TaskExecutor.execute(done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The channels are copied into a mutable ArrayList before being passed to init, and the helper
     * returns only after draining, so init's queued work has run.
     */
    private PushManager init(IPushChannel... channels) throws InterruptedException {
        PushConfig config = new PushConfig.PushConfigBuilder().addListener(listener)
                .setTokenCallback(tokenCallback).setReportDelegate(reportDelegate).build();
        PushManager manager = PushManager.getInstance(context);
        manager.init(new ArrayList<>(Arrays.asList(channels)), config);
        drain();
        return manager;
    }

    @Test
    public void initOpensTheChannelsSavesThemAndReportsTheStoredToken() throws Exception {
        // The token is saved before init, so init finds it and reports it. GETUI_PLUS has no
        // token, so the report carries one token and a null extra map.
        PushTokenStore.saveToken(context, PushConstants.PushType.GETUI, "cid-1");
        PushManager manager = init(new GetuiPushChannel(), new GetuiPlusPushChannel());

        assertTrue(manager.isInitialized());
        assertTrue(com.igexin.sdk.PushManager.getInstance().isPushTurnedOn(context));
        assertEquals(Arrays.asList(PushConstants.PushType.GETUI, PushConstants.PushType.GETUI_PLUS),
                PushMessageHandler.getRegisterChannels(context));
        assertEquals(Arrays.asList("report [GETUI-cid-1] null"), events);
    }

    @Test
    public void clientIdIsToldSavedTaggedAndReportedAfterFiveSeconds() throws Exception {
        // Stored tags are joined with semicolons; when the client id arrives they are expected to
        // be split and reapplied as ["shop", "live"].
        PushPreferences.putString(context, "key_last_tags", "shop;live");
        PushManager manager = init(new GetuiPushChannel() {
            @Override
            public void setTags(Context c, List<String> tags) {
                tagsApplied.addAll(tags);
                super.setTags(c, tags);
            }
        });
        // Without a stored token, init tells the listener that there is no token, and the channel
        // stays disabled until an id arrives.
        assertEquals(Arrays.asList("no token"), events);
        assertFalse(PushMessageHandler.isChannelEnabled(context, PushConstants.PushType.GETUI));

        // The client id is passed to the listener with isChanged true, saved as the GETUI token,
        // triggers the tag replay and enables the channel, all before any report.
        new GeTuiIntentService().onReceiveClientId(context, "cid-2");
        assertEquals("token GETUI cid-2 true", events.get(1));
        assertEquals("cid-2", manager.getToken(PushConstants.PushType.GETUI));
        assertEquals(Arrays.asList("shop", "live"), tagsApplied);
        assertTrue(PushMessageHandler.isChannelEnabled(context, PushConstants.PushType.GETUI));

        // The report is delayed: the main looper must be advanced 5 s, then the executor drained,
        // before the delegate sees cid-2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        drain();
        assertEquals("report [GETUI-cid-2] null", events.get(2));
    }

    @Test
    public void reportsAreSkippedWhenUnchangedOrRecentUnlessForced() throws Exception {
        PushTokenStore.saveToken(context, PushConstants.PushType.GETUI, "cid-3");
        PushManager manager = init(new GetuiPushChannel());
        assertEquals(1, events.size());

        // The token is unchanged and the last report succeeded, so nothing new is sent.
        PushMessageHandler.reportTokenIfNeeded(context, false);
        drain();
        assertEquals("unchanged and last report succeeded", 1, events.size());

        // A new XINGE token changes the set, but the last report was less than five days ago, so
        // it is still skipped.
        PushTokenStore.saveToken(context, PushConstants.PushType.XINGE, "x-1");
        PushMessageHandler.reportTokenIfNeeded(context, false);
        drain();
        assertEquals("changed, but reported under five days ago", 1, events.size());

        // Five days is 432 000 000 ms, so this backdates the last report by one millisecond more
        // than that. The changed set, with both tokens, is then reported.
        PushPreferences.putLong(context, "key_lost_report_token", System.currentTimeMillis() - 432000001L);
        PushTokenStore.saveToken(context, PushConstants.PushType.XINGE, "x-2");
        PushMessageHandler.reportTokenIfNeeded(context, false);
        drain();
        assertEquals("report [GETUI-cid-3, XINGE-x-2] null", events.get(1));

        final List<String> results = new ArrayList<>();
        reportSucceeds = false;
        // An explicit reportToken goes through despite the recent report. It passes the extra map
        // to the delegate and hands the delegate's failure message to this callback.
        manager.reportToken(java.util.Collections.singletonMap("userScene", "2"), new TokenReportCallback() {
            @Override
            public void onReportSuccess() {
                results.add("ok");
            }

            @Override
            public void onReportFailure(String errorMsg) {
                results.add(errorMsg);
            }
        });
        drain();
        assertEquals("report [GETUI-cid-3, XINGE-x-2] {userScene=2}", events.get(2));
        assertEquals(Arrays.asList("down"), results);
    }

    @Test
    public void messagesAreDeduplicatedDroppedByChannelAndDeliveredOnTheMainThread() throws Exception {
        // The events from init are cleared so that the list holds only message traffic.
        init(new GetuiPushChannel(), new GetuiPlusPushChannel());
        events.clear();
        GeTuiIntentService service = new GeTuiIntentService();
        String first = "{\"info\":{\"pushId\":\"p1\",\"ch\":4}}";

        service.onReceiveMessageData(context, new GTTransmitMessage("t1", first.getBytes()));
        drain();
        // The same pushId again: the listener still hears of its arrival, but it is marked ignored
        // and goes to onTokenReceived rather than onPayloadReceived.
        service.onReceiveMessageData(context, new GTTransmitMessage("t1", first.getBytes()));
        drain();
        assertEquals(Arrays.asList("arrived " + first, "received " + first,
                "arrived " + first, "ignored " + first, "dropped " + first), events);
        assertTrue(callbackOnMain);

        // With the notification channel on, payloads whose channel mask lacks GETUI are dropped,
        // unless their type is 8787.
        PushMessageHandler.setChannelEnabled(context, PushConstants.PushType.GETUI_PLUS, true);
        events.clear();
        String forPlus = "{\"pushId\":\"p2\",\"ch\":4}";
        String forGetui = "{\"pushId\":\"p3\",\"ch\":5}";
        // p4 has the same mask as p2 and differs only by t, so the 8787 type alone decides that it
        // is delivered.
        String always = "{\"pushId\":\"p4\",\"ch\":4,\"t\":\"8787\"}";
        for (String msg : new String[]{forPlus, forGetui, always}) {
            service.onReceiveMessageData(context, new GTTransmitMessage("t2", msg.getBytes()));
            drain();
        }
        assertEquals(Arrays.asList("dropped " + forPlus, "arrived " + forGetui, "received " + forGetui,
                "arrived " + always, "received " + always), events);
    }

    @Test
    public void notificationEventsReachListenersAndClicksAreBroadcast() throws Exception {
        PushManager manager = init(new GetuiPushChannel(), new GetuiPlusPushChannel());
        events.clear();
        final List<String> clicks = new ArrayList<>();
        // Clicks are expected to be sent as a local broadcast with the channel name and the
        // payload as extras. The receiver records both.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                clicks.add(intent.getStringExtra("pushChannel") + " " + intent.getStringExtra("pushData"));
            }
        }, new IntentFilter("com.fenvolin.weishop.action.PUSH_NOTIFICATION_ONCLICK"));

        new GeTuiIntentService().onNotificationMessageArrived(context, new GTNotificationMessage("n1"));
        // Only the GETUI_PLUS click is expected to be broadcast; the GETUI click gives neither a
        // broadcast nor a listener event.
        PushMessageHandler.onPushMessageClicked(context, PushConstants.PushType.GETUI_PLUS, "n2");
        PushMessageHandler.onPushMessageClicked(context, PushConstants.PushType.GETUI, "n3");
        manager.dispatchMessageDeleted(context, PushConstants.PushType.GETUI, "n4");
        // The listener dispatch is posted to the main looper, so it must be idled before the
        // events can be read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("shown n1", "deleted n4"), events);
        assertEquals(Arrays.asList("GETUI_PLUS n2"), clicks);
    }

    @Test
    public void queriesAnswerFromTheSavedTokensAndChannels() throws Exception {
        PushManager manager = init(new GetuiPushChannel());
        // The client id is saved as the GETUI token, so getTokenInfos returns exactly that one
        // token.
        new GeTuiIntentService().onReceiveClientId(context, "cid-4");
        PushMessageHandler.setChannelEnabled(context, PushConstants.PushType.XIAOMI, true);

        assertEquals(Arrays.asList(new PushToken(PushConstants.PushType.GETUI, "cid-4")), manager.getTokenInfos());
        assertTrue(PushMessageHandler.isChannelEnabled(context, PushConstants.PushType.GETUI));
        // The XIAOMI flag was set, but XIAOMI was never passed to init, so it is expected to
        // report as disabled.
        assertFalse("not registered", PushMessageHandler.isChannelEnabled(context, PushConstants.PushType.XIAOMI));
        assertFalse(PushMessageHandler.isChannelSupported(context, PushConstants.PushType.GETUI));
        // Channel codes come from the push type alone and are answered even for types not
        // registered in this test.
        assertEquals(3001, manager.getChannelCode(PushConstants.PushType.GETUI_PLUS));
        assertEquals(2001, manager.getChannelCode(PushConstants.PushType.XIAOMI));
    }
}
