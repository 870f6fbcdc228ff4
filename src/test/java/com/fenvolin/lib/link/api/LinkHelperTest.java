/*
 * Drives the link SDK end to end against a MockWebServer WebSocket. The server listener cuts each
 * binary frame into its 24-byte header and body, records the packet in serverReceived and answers
 * binds, subscribes, data and pings. The test pushes server-side packets through serverSocket.
 * Listener events go into events, and every asynchronous step is polled with await, which pumps
 * the main looper between checks. The steps share one connection and build on each other, so they
 * run in one test in a fixed order: start, keep-alive, bind, rooms, send, receive, reconnect,
 * unsubscribe and release.
 */
package com.fenvolin.lib.link.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;

import com.fenvolin.lib.link.ipc.LinkProcessService;
import com.fenvolin.lib.link.network.PacketBuffer;
import com.fenvolin.lib.link.network.packet.Packet;
import com.fenvolin.lib.link.network.packet.PacketConstants.PacketCommand;
import com.fenvolin.lib.link.wire.Multi_header;
import com.fenvolin.lib.link.wire.PB_Header;
import com.fenvolin.lib.link.wire.UserLoginReq;
import com.fenvolin.lib.link.wire.UserLoginResp;
import com.fenvolin.lib.link.wire.UserSubscribeGroupReq;
import com.fenvolin.lib.link.wire.UserSubscribeGroupResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

/**
 * The link runs against a local WebSocket server that answers each packet the way the link server
 * does. Under Robolectric the link process's service runs in this process: the test names the
 * process as the link process once the main process has started the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkHelperTest {

    /**
     * Two WebSocket upgrades are enqueued because the link connects twice: once at start and once
     * after the server drops it.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Copy-on-write lists, because server and SDK callbacks add to them on other threads while the
     * test thread reads them.
     */
    private final List<Packet> serverReceived = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Set.add returns true only on the first insert, so the user "once" is refused on its first
     * bind only.
     */
    private final Set<String> refusedOnce = ConcurrentHashMap.newKeySet();
    /**
     * Written from the server's onOpen thread and read by push on the test thread, hence volatile.
     */
    private volatile WebSocket serverSocket;
    private volatile boolean closedByClient;

    @After
    public void tearDown() throws Exception {
        try {
            server.shutdown();
        } catch (IOException e) {
            // the client leaves the socket that the server closed open, so its thread never ends
        }
    }

    @Test
    public void startBindSubscribeSendReceiveKeepAliveAndRelease() throws Exception {
        server.enqueue(new MockResponse().withWebSocketUpgrade(new LinkServer()));
        server.enqueue(new MockResponse().withWebSocketUpgrade(new LinkServer()));
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before init, which registers the network callback counted
        // below.
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_NETWORK_STATE);
        LinkProcessService service = Robolectric.setupService(LinkProcessService.class);
        // Makes the application's bindService for the link service receive the binder of the
        // service created above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LinkProcessService.class), service.onBind(null));

        // 1. start: env saved for the link process, service started and bound, network callback set
        LinkHelper helper = LinkHelper.getInstance();
        helper.addListener(new RecordingListener());
        EnvConfig config = new EnvConfig();
        config.env = 2;
        // MockWebServer hands out an http URL, so its scheme is switched to ws for the WebSocket
        // client.
        config.address = server.url("/gms_ws").toString().replace("http:", "ws:");
        helper.init(app, config);
        assertEquals(config.address, app.getSharedPreferences("lib_link", Context.MODE_PRIVATE).getString("link_key_address", null));
        assertEquals(LinkProcessService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
        nameProcess(app, app.getPackageName() + ":link");
        await(() -> events.contains("connected"));
        assertTrue(helper.isConnected());

        // 6. keep-alive: the first heartbeat goes out as soon as the link is up, a server REPING gets one at once
        await(() -> received(PacketCommand.PING).size() == 1);
        // A server REPING with seq 800 and no body must be answered with a second PING.
        push(PacketCommand.REPING, 800, 0, null);
        await(() -> received(PacketCommand.PING).size() == 2);

        // 2. bind: a refused bind is resent 3 times, one refused once succeeds, an accepted one yields the token
        Result refused = new Result();
        helper.bind("refused", refused);
        // The user "refused" is refused every time, so 4 BIND packets means the first send plus 3
        // resends, after which the callback gets 50001.
        await(() -> refused.code == 50001 && received(PacketCommand.BIND).size() == 4);
        // A further 500 ms wait checks that no fifth bind follows.
        long settled = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > settled);
        assertEquals(4, received(PacketCommand.BIND).size());
        Result once = new Result();
        helper.bind("once", once);
        await(() -> once.success);
        assertEquals(0, once.code);
        Result bound = new Result();
        helper.bind("u1", bound);
        await(() -> bound.success);
        assertEquals("token-u1", helper.getToken());
        // The last BIND body is decoded to check that the request carries the package name as
        // appId and the bound user id.
        UserLoginReq login = UserLoginReq.ADAPTER.decode(last(PacketCommand.BIND).body);
        assertEquals(app.getPackageName(), login.appId);
        assertEquals("u1", login.userId);

        // 3. rooms
        Result subscribed = new Result();
        helper.subscribe("room1", "live", subscribed);
        await(() -> subscribed.success);
        UserSubscribeGroupReq subscribe = UserSubscribeGroupReq.ADAPTER.decode(last(PacketCommand.SUBSCRIBE).body);
        assertEquals("room1", subscribe.groupId);
        assertEquals("token-u1", subscribe.token);

        // 4. send: acknowledged data succeeds, an empty body fails with its error message
        Result sent = new Result();
        helper.sendData("live", "hello".getBytes(), sent);
        await(() -> sent.success);
        PB_Header header = PB_Header.ADAPTER.decode(last(PacketCommand.PBDATA).body);
        assertEquals("live", header.bname);
        assertEquals("hello", header.protocol_content.utf8());
        Result empty = new Result();
        // An empty body must fail with code 60001 and the message that ErrorMessages gives for
        // that code.
        helper.sendData("live", new byte[0], empty);
        await(() -> empty.code == 60001);
        assertEquals(ErrorMessages.getErrorMessage(60001), empty.message);

        // 5. receive: single and batch packets are acknowledged with their seq, a repeated seq is dropped
        List<String> data = new CopyOnWriteArrayList<>();
        helper.registerCallback("live", body -> data.add(new String(body)));
        PB_Header a = new PB_Header("live", "1.0", ByteString.encodeUtf8("a"));
        push(PacketCommand.PBDATA, 900, 0, PB_Header.ADAPTER.encode(a));
        // The same seq 900 is pushed twice; the repeat must be dropped, so "a" is delivered only
        // once.
        push(PacketCommand.PBDATA, 900, 0, PB_Header.ADAPTER.encode(a));
        // mulFlag 1 marks the body as a Multi_header, whose two headers must be delivered in order
        // as "b" then "c".
        push(PacketCommand.PBDATA, 901, 1, Multi_header.ADAPTER.encode(new Multi_header(Arrays.asList(
                new PB_Header("live", "1.0", ByteString.encodeUtf8("b")),
                new PB_Header("live", "1.0", ByteString.encodeUtf8("c"))))));
        await(() -> data.size() == 3 && received(PacketCommand.PBDATA_ACK).size() == 2);
        assertEquals(Arrays.asList("a", "b", "c"), data);
        assertEquals(900, received(PacketCommand.PBDATA_ACK).get(0).seq);
        // The second ack carries 901, so the repeated 900 got no ack of its own before it.
        assertEquals(901, received(PacketCommand.PBDATA_ACK).get(1).seq);

        // 6. a dropped link reconnects after the back-off, binds again and replays the room
        int subscribes = received(PacketCommand.SUBSCRIBE).size();
        // The server closes with code 1000, which drops the link from the server's side.
        serverSocket.close(1000, "restart");
        await(() -> events.contains("error"));
        // Fifteen seconds of main-looper time let the reconnect back-off delay run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // Reconnection is shown by a second "connected" event, and the room is shown to be
        // replayed by exactly one more SUBSCRIBE.
        await(() -> Collections.frequency(events, "connected") == 2
                && received(PacketCommand.SUBSCRIBE).size() == subscribes + 1);

        Result unsubscribed = new Result();
        helper.unsubscribe("room1", "live", unsubscribed);
        await(() -> unsubscribed.success);

        helper.release();
        // closedByClient turns true only when the client closes with code 4000.
        await(() -> closedByClient);
        assertFalse(helper.isConnected());
    }

    /**
     * Builds a server-side packet with the given seq, command and multi flag; a null body sends
     * the header alone.
     */
    private void push(PacketCommand command, int seq, int mulFlag, byte[] body) {
        Packet packet = new Packet(seq);
        packet.command = command;
        packet.mulFlag = (short) mulFlag;
        packet.body = body == null ? null : ByteString.of(body);
        serverSocket.send(ByteString.of(packet.toByteArray()));
    }

    /**
     * Returns a new list of the recorded packets with this command, in arrival order.
     */
    private List<Packet> received(PacketCommand command) {
        List<Packet> list = new ArrayList<>();
        for (Packet packet : serverReceived) {
            if (packet.command == command) {
                list.add(packet);
            }
        }
        return list;
    }

    /**
     * Throws IndexOutOfBoundsException if no packet with this command has been recorded.
     */
    private Packet last(PacketCommand command) {
        List<Packet> list = received(command);
        return list.get(list.size() - 1);
    }

    private static void nameProcess(Context context, String name) {
        // The shadow ActivityManager then reports this process id under the given name, so a
        // process-name check in the SDK sees the link process.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, Process.myPid(), null);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    /**
     * Polls every 20 ms for up to 20 s and idles the main looper on each round, so that posted SDK
     * callbacks can run; on timeout the test fails with "timed out".
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Answers each packet as the link server does; a bind for "refused", and the first for "once", gets status 50001. */
    private class LinkServer extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            serverSocket = webSocket;
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            try {
                // Frames start with a fixed 24-byte header. The body is the next orgLength bytes
                // after it, and any bytes beyond that are ignored.
                PacketBuffer buffer = new PacketBuffer(24);
                buffer.writeBytes(bytes.substring(0, 24).toByteArray());
                Packet packet = new Packet(0);
                packet.parseHeader(buffer);
                packet.body = bytes.substring(24, 24 + packet.orgLength);
                serverReceived.add(packet);
                if (packet.command == PacketCommand.BIND) {
                    String userId = UserLoginReq.ADAPTER.decode(packet.body).userId;
                    // && binds tighter than ||, so "refused" is always refused and "once" is
                    // refused only while refusedOnce still accepts it.
                    boolean refused = "refused".equals(userId) || "once".equals(userId) && refusedOnce.add(userId);
                    answer(webSocket, packet, UserLoginResp.ADAPTER.encode(new UserLoginResp.UserLoginRespBuilder()
                            .setUserId(userId).setToken(refused ? "" : "token-" + userId).setStatus(refused ? 50001 : 0).build()));
                } else if (packet.command == PacketCommand.SUBSCRIBE || packet.command == PacketCommand.UNSUBSCRIBE) {
                    answer(webSocket, packet, UserSubscribeGroupResp.ADAPTER.encode(new UserSubscribeGroupResp.Builder().setStatus(0).build()));
                } else if (packet.command == PacketCommand.PBDATA) {
                    // Data is acknowledged with a body-less PBDATA_ACK that carries the same seq.
                    Packet ack = new Packet(packet.seq);
                    ack.command = PacketCommand.PBDATA_ACK;
                    webSocket.send(ByteString.of(ack.toByteArray()));
                } else if (packet.command == PacketCommand.PING) {
                    // A ping is answered with the same seq and command and no body.
                    answer(webSocket, packet, null);
                }
            } catch (Exception e) {
                // Wrapped as an AssertionError, which needs no throws clause, so a frame that
                // fails to parse is not silently ignored.
                throw new AssertionError(e);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            closedByClient = code == 4000;
        }

        /**
         * Replies reuse the request's seq and command so the client can match each answer to its
         * request.
         */
        private void answer(WebSocket webSocket, Packet request, byte[] body) {
            Packet packet = new Packet(request.seq);
            packet.command = request.command;
            packet.body = body == null ? null : ByteString.of(body);
            webSocket.send(ByteString.of(packet.toByteArray()));
        }
    }

    private class RecordingListener implements LinkStateListener {
        @Override
        public void onInit() {
            events.add("init");
        }

        @Override
        public void onConnected() {
            events.add("connected");
        }

        @Override
        public void onReset() {
            events.add("reset");
        }

        @Override
        public void onDisconnected() {
            events.add("failed");
        }

        @Override
        public void onBound() {
            events.add("error");
        }
    }

    /**
     * Fields are volatile because the SDK calls back on its own threads while await reads them.
     * code stays 0 until onFailed runs, so a code of 0 on its own does not mean success.
     */
    private static class Result implements ResultCallback {
        volatile boolean success;
        volatile int code;
        volatile String message;

        @Override
        public void onSuccess() {
            success = true;
        }

        @Override
        public void onFailed(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
