/*
 * Enters a live-room session through the ChannelManager singleton. With a builder that is not
 * enabled it reports error -1; with an enabled builder and an encoded id it registers a "live"
 * data callback with LinkHelper. The test feeds URL-encoded JSON bytes to that callback. A room
 * message reaches the message listeners with its group id and channel "link", while a kickOff
 * message reaches only the force-offline listener.
 */
package com.peltevan.direct.library.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvolin.lib.link.api.DataCallback;
import com.fenvolin.lib.link.api.LinkHelper;
import com.peltevan.direct.library.channel.callback.ChannelMessage;
import com.peltevan.direct.library.channel.callback.SessionCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A room session runs over the link channel: messages on topic "live" reach the listeners, and a
 * kick-off notice goes to the force-offline listener instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {

    /**
     * A log shared by the session callbacks and the force-offline listener; each test instance has
     * its own.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Each entry starts with the step label, for example "off error -1".
     */
    private SessionCallback record(final String step) {
        return new SessionCallback() {
            public void onSuccess(String channel) {
                events.add(step + " ok " + channel);
            }

            public void onError(String channel, int code, String message) {
                events.add(step + " error " + code);
            }
        };
    }

    @Test
    public void roomMessagesAndKickOffReachTheirListeners() throws Exception {
        // A default builder, not enabled.
        ChannelManager.getInstance().enterLiveRoomSession(RuntimeEnvironment.getApplication(), new ChannelSessionBuilder(),
                "u1", "s", "room1", 1, record("off"));
        assertEquals("off error -1", events.get(0));

        ChannelSessionBuilder builder = new ChannelSessionBuilder();
        builder.enabled = true;
        builder.setForceOfflineListener((channel, reason, code) -> events.add("kicked " + reason + " " + code));
        // The session id is ChannelIdEncoder's encoding of the user id "u1".
        ChannelManager.getInstance().enterLiveRoomSession(RuntimeEnvironment.getApplication(), builder,
                "u1", ChannelIdEncoder.encode("u1"), "room1", 1, record("enter"));
        // Runs posted work so the session is set up before listeners are added.
        shadowOf(Looper.getMainLooper()).idle();
        final List<ChannelMessage> received = new ArrayList<>();
        ChannelManager.getInstance().addMessageListener(received::addAll);

        // The callback registered under the topic "live" while entering the session.
        DataCallback live = LinkHelper.getInstance().getCallbacks().get("live");
        // Data arrives as URL-encoded UTF-8 JSON bytes.
        live.onData(URLEncoder.encode("{\"groupid\":\"room1\",\"fromUserId\":\"u2\",\"comment\":\"hi\"}", "UTF-8").getBytes());
        assertEquals(1, received.size());
        assertEquals("room1", received.get(0).getGroupId());
        assertEquals("link", received.get(0).getChannel());

        // groupId room1 becomes the reason and sendKickUserIdentity 2 becomes the code, giving
        // "kicked room1 2".
        live.onData(URLEncoder.encode("{\"kickOff\":1,\"groupId\":\"room1\",\"sendKickUserIdentity\":2}", "UTF-8").getBytes());
        // The count stays at 1, so the kick-off notice did not reach the message listener.
        assertEquals(1, received.size());
        assertTrue(events.toString(), events.contains("kicked room1 2"));
    }
}
