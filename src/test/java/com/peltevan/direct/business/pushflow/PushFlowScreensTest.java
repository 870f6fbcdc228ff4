/*
 * Robolectric tests for the broadcast screen, its sheets, the console, the comment list and the
 * message manager, all running against a MockWebServer set up in setUp. The dispatcher records
 * every request path and wraps the first answers entry whose key is part of the path in a success
 * envelope, or returns an empty result. open routes a page name through PageRouter and builds the
 * started activity; idleUntil advances the main looper while background requests finish; wasCalled
 * and comments read back what went out and what the comment list holds. Each test fills answers
 * before opening a screen, because the screen asks at once.
 */
package com.peltevan.direct.business.pushflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.peltevan.direct.R;
import com.peltevan.direct.business.main.LocalGateway;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.ListRecyclerAdapter;
import com.peltevan.direct.business.pushflow.adapter.MTCommentHolder;
import com.peltevan.direct.business.pushflow.dispatch.IMMessageManager;
import com.peltevan.direct.business.pushflow.module.MTCommentBean;
import com.peltevan.direct.business.pushflow.module.MTLiveConfigBean;
import com.peltevan.direct.business.pushflow.module.MTMsgItem;
import com.peltevan.direct.business.pushflow.module.TitleAndContentBean;
import com.peltevan.direct.business.pushflow.util.PushSettings;
import com.peltevan.direct.business.pushflow.widget.LiveFinishDialog;
import com.peltevan.direct.business.pushflow.widget.LiveGoodsDialog;
import com.peltevan.direct.business.pushflow.widget.LiveRankDialog;
import com.peltevan.direct.business.pushflow.widget.MTCommentRecycleView;
import com.peltevan.direct.business.pushflow.widget.MTTXToolsBottomDialog;
import com.peltevan.direct.business.pushflow.widget.MTTitleAndContentCenterDialog;
import com.peltevan.direct.library.channel.callback.ChannelMessage;
import com.peltevan.direct.library.librarybase.util.PageRouter;
import com.tencent.live2.V2TXLiveDef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The broadcast screen and the console, opened from the main list by their page names; the gateway
 * is a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushFlowScreensTest {

    /**
     * One server per test instance; setUp starts it and tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Maps a fragment of an API path to the JSON placed under result; concurrent because the
     * dispatcher reads it on the server's threads while tests write on theirs.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Every request path in arrival order, appended from server threads and read by wasCalled on
     * the test thread.
     */
    private final List<String> called = new CopyOnWriteArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Recorded before matching, so requests that get the default answer still count
                // for wasCalled.
                called.add(request.getPath());
                // The first key found in the path wins and the map's iteration order is not fixed,
                // so keys in one test must not be parts of the same path.
                for (Map.Entry<String, String> answer : answers.entrySet()) {
                    if (request.getPath().contains(answer.getKey())) {
                        // For key live.optionScreenStatus and value {"status":"1"} the body is
                        // {"status":{"code":0},"result":{"status":"1"}}; a value of null gives
                        // "result":null.
                        return new MockResponse().setBody("{\"status\":{\"code\":0},\"result\":" + answer.getValue() + "}");
                    }
                }
                // Any API without an answer succeeds with an empty result object.
                return new MockResponse().setBody("{\"status\":{\"code\":0},\"result\":{}}");
            }
        });
        server.start();
        // Points thor.host at the local server's port; it is set before any screen opens, since
        // screens send requests as soon as they start.
        System.setProperty("thor.host", "http://127.0.0.1:" + server.getPort());
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the broadcast screen does not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        // Moves thor.host off this server before it stops, so nothing set up later reaches a
        // closed port of this test.
        System.setProperty("thor.host", "http://localhost:9");
        server.shutdown();
    }

    /**
     * PageRouter only starts an intent, so the started intent is taken from the shadow
     * application, its target class checked against type, and the activity built from that intent
     * and run through setup to the resumed state.
     */
    private <T extends Activity> T open(String page, Bundle extras, Class<T> type) {
        PageRouter.open(app, page, extras);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Polls at most 1500 times, each advancing the main looper 50 ms and sleeping 10 ms so network
     * threads can deliver; it returns quietly if done never holds, so callers assert afterwards.
     */
    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * True when any recorded path so far contains api; it does not wait, so callers first poll
     * with idleUntil.
     */
    private boolean wasCalled(String api) {
        for (String path : called) {
            if (path.contains(api)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startingTheBroadcastAsksTheServerAndStopsAtTheRefusedLicence() throws Exception {
        // The detail gives a screen status of 1 and a local RTMP address, and the status change
        // answer returns status "1".
        answers.put("live.sellerLiveDetail", "{\"liveInfo\":{\"id\":12,\"liveId\":\"12\",\"screenStatus\":1,"
                + "\"rtmpurl\":\"rtmp://127.0.0.1/live/12\",\"groupid\":\"g12\"}}");
        answers.put("live.optionScreenStatus", "{\"status\":\"1\"}");
        Bundle extras = new Bundle();
        extras.putString("liveDetailId", "12");
        extras.putString("roomId", "g12");
        MTPushFlowActivity screen = open("MTLiveAnchorPage", extras, MTPushFlowActivity.class);
        // the history request goes out once the detail has been applied
        idleUntil(() -> wasCalled("livemessage.historyMessage"));
        shadowOf(Looper.getMainLooper()).idle();

        // The play status button opens a choice dialog; start sends the status change, and a new
        // dialog replacing the choice marks the end of that step.
        screen.findViewById(R.id.live_play_status).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.h_start_btn).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != choice);

        assertTrue(wasCalled("live.optionScreenStatus"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The failure text in the comment list shows the push attempt was made and failed.
        assertTrue(comments(screen).contains("直播连接失败"));
    }

    @Test
    public void noItemBeingExplainedKeepsTheExplainBarHidden() throws Exception {
        // The answer "null" makes the result field JSON null, meaning no item is being explained.
        answers.put("live.getLiveExplainingItem", "null");
        MTPushFlowActivity screen = openBroadcast();
        screen.findViewById(R.id.live_play_status).performClick();
        idleUntil(() -> wasCalled("live.getLiveExplainingItem"));
        // One more second of looper time lets any delayed show of the bar run before visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, screen.findViewById(R.id.live_top_good_explain_ll).getVisibility());
    }

    /**
     * Reads the comment text of every item in the bottom comment list's adapter, in display order;
     * it is static and only reads.
     */
    private static List<String> comments(MTPushFlowActivity screen) {
        List<String> texts = new ArrayList<>();
        MTCommentRecycleView list = screen.findViewById(R.id.live_bottom_comment);
        for (MTCommentBean bean : ((ListRecyclerAdapter<MTCommentBean>) list.getAdapter()).getItems()) {
            texts.add(bean.getComment());
        }
        return texts;
    }

    private MTPushFlowActivity openBroadcast() throws Exception {
        // A detail without screenStatus or rtmpurl, so the screen opens without pushing.
        answers.put("live.sellerLiveDetail", "{\"liveInfo\":{\"id\":12,\"liveId\":\"12\",\"groupid\":\"g12\"}}");
        Bundle extras = new Bundle();
        extras.putString("liveDetailId", "12");
        extras.putString("roomId", "g12");
        MTPushFlowActivity screen = open("MTLiveAnchorPage", extras, MTPushFlowActivity.class);
        // the history request goes out once the detail has been applied
        idleUntil(() -> wasCalled("livemessage.historyMessage"));
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void stoppingFromTheFinishSheetEndsTheLiveAndClosesTheScreen() throws Exception {
        MTPushFlowActivity screen = openBroadcast();
        // Back shows the finish sheet under the tag finishDialog rather than closing the screen.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        LiveFinishDialog sheet = (LiveFinishDialog) screen.getSupportFragmentManager().findFragmentByTag("finishDialog");
        // Stop opens a confirmation dialog; its positive button sends live.finish and then
        // finishes the activity.
        sheet.getView().findViewById(R.id.live_finish_stop).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.fenvolin.lib.design.R.id.text_positive).performClick();
        idleUntil(screen::isFinishing);
        assertTrue(wasCalled("live.finish"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void toolsPublishTheAnnouncement() throws Exception {
        MTPushFlowActivity screen = openBroadcast();
        openTools(screen).findViewById(R.id.live_dialog_tools_accouncement).performClick();

        Dialog notice = ShadowDialog.getLatestDialog();
        ((TextView) notice.findViewById(R.id.ann_dialog_edittext)).setText("today 20% off");
        notice.findViewById(R.id.ann_dialog_publish_btn).performClick();
        idleUntil(() -> !notice.isShowing());
        assertTrue(wasCalled("live.upAndSendNotice"));
        assertTrue(PushSettings.getInstance().isNoticeOpen());
    }

    /**
     * Taps the tools button each time it is called and returns the view of the sheet found under
     * toolsDialog after the looper has run.
     */
    private View openTools(MTPushFlowActivity screen) {
        screen.findViewById(R.id.live_bottom_menu_tools).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((MTTXToolsBottomDialog) screen.getSupportFragmentManager().findFragmentByTag("toolsDialog")).getView();
    }

    @Test
    public void theChosenClarityIsShownAndPushedAtItsResolution() throws Exception {
        MTPushFlowActivity screen = openBroadcast();
        // The clarity text starts at the default label before any choice.
        assertEquals("高清", ((TextView) openTools(screen).findViewById(R.id.live_dialog_tools_clarity_txt)).getText().toString());
        openTools(screen).findViewById(R.id.live_dialog_tools_clarity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("clarityDialog")).getView()
                .findViewById(R.id.live_clarity_super).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("超清", ((TextView) openTools(screen).findViewById(R.id.live_dialog_tools_clarity_txt)).getText().toString());
        // The saved config read back from storage must hold 1920x1080 after super is chosen.
        assertEquals(V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution1920x1080,
                MTLiveConfigBean.createDefaultLiveConfigFromSP().videoResolution);
    }

    @Test
    public void theRankSheetShowsTheTopThreeApartAndTheShopsOwnHeat() throws Exception {
        // Five shops with ranks 1 to 5, all with score 90.
        StringBuilder shops = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            shops.append(i > 1 ? "," : "").append("{\"rank\":\"").append(i).append("\",\"shopName\":\"s").append(i).append("\",\"score\":\"90\"}");
        }
        answers.put("live.liveRankList", "{\"rankName\":\"hot\",\"rankType\":1,\"tabList\":[{\"tabName\":\"a\",\"rankType\":1},"
                + "{\"tabName\":\"b\",\"rankType\":2}],\"rankList\":[" + shops + "],"
                + "\"currentRank\":{\"rank\":\"8\",\"shopName\":\"me\",\"score\":\"12345\"}}");
        MTPushFlowActivity screen = openBroadcast();
        screen.findViewById(R.id.live_pull_flow_rank_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LiveRankDialog rank = (LiveRankDialog) screen.getSupportFragmentManager().findFragmentByTag("RankDialog");
        TextView heat = rank.getView().findViewById(R.id.activity_my_hot_num);
        // The shop's own score 12345 is shown as 12345 / 10000 = 1.2345, cut to two decimals with
        // a w suffix, giving 1.23w.
        idleUntil(() -> "1.23w".contentEquals(heat.getText()));
        assertEquals("1.23w", heat.getText().toString());
        RecyclerView rows = rank.getView().findViewById(R.id.activity_sort_recycleview);
        // one row for the top three, then ranks 4 and 5
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    @Test
    public void goodsOpenAsTheirWebPage() throws Exception {
        MTPushFlowActivity screen = openBroadcast();
        // The goods button opens the sheet under goodsDialog, which loads a web page instead of a
        // native list.
        screen.findViewById(R.id.live_bottom_menu_goods).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LiveGoodsDialog goods = (LiveGoodsDialog) screen.getSupportFragmentManager().findFragmentByTag("goodsDialog");
        assertTrue(goods.getDialog().isShowing());
        android.webkit.WebView web = findWebView(goods.getView());
        // The page address carries the live id 12 from the detail and a live status of 0.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("send-item.html#/?tabTitle=1&liveId=12&liveStatus=0"));
    }

    /**
     * Depth-first search from view through its children; returns the first WebView met, or null
     * when the tree has none.
     */
    private static android.webkit.WebView findWebView(android.view.View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theAssistanceListShowsItsCountsAndRows() throws Exception {
        // Two assistants with five invited in total; the panel must show the invited count, not
        // the marketer count.
        answers.put("live.getAssistList", "{\"marketerCount\":2,\"invitedCount\":5,\"assistList\":["
                + "{\"rank\":\"1\",\"userName\":\"a\",\"invited\":3},{\"rank\":\"2\",\"userName\":\"b\",\"invited\":2}]}");
        MTPushFlowActivity screen = openBroadcast();
        screen.findViewById(R.id.live_pull_flow_assistance_layout).performClick();
        // The panel appears only after the list request returns, so the wait is for its fragment
        // tag.
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("AssistanceShowDialog") != null);
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View panel = screen.getSupportFragmentManager().findFragmentByTag("AssistanceShowDialog").getView();
        assertEquals("5", ((TextView) panel.findViewById(R.id.count_ask)).getText().toString());
        assertEquals(2, ((RecyclerView) panel.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void aHistoryCommentCanBePinnedWhenTheShopHasBoughtItAndItsAuthorBanned() throws Exception {
        // A history entry is a URL-encoded message whose content is itself JSON holding the text.
        String item = "{\"type\":1,\"msgId\":\"m1\",\"fromUserId\":\"u1\",\"fromUserName\":\"amy\","
                + "\"content\":\"{\\\"text\\\":\\\"hello\\\"}\"}";
        // The encoded message goes in the cont field, so the list must decode it before hello
        // appears.
        answers.put("livemessage.historyMessage", "{\"dataList\":[{\"cont\":\"" + URLEncoder.encode(item, "UTF-8") + "\"}]}");
        // Buy status 1 is the condition under which pinning is offered.
        answers.put("dinggou.getBuyStatus", "{\"buyStatus\":1}");
        MTPushFlowActivity screen = openBroadcast();
        idleUntil(() -> comments(screen).contains("hello") && wasCalled("dinggou.getBuyStatus"));
        shadowOf(Looper.getMainLooper()).idle();

        MTCommentRecycleView list = screen.findViewById(R.id.live_bottom_comment);
        // Robolectric does not lay the list out by itself; without measure and layout no view
        // holder exists for the row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        int row = comments(screen).indexOf("hello");
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.live_pull_msg_bottom_opTop_ll).performClick();
        // The pin request is sent in the background, so the wait comes before the assert.
        idleUntil(() -> wasCalled("livemessage.setCommentTop"));
        assertTrue(wasCalled("livemessage.setCommentTop"));

        // Laid out again because the list may have changed after pinning, and the row is found
        // again by its text.
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(comments(screen).indexOf("hello")).itemView.performClick();
        // The same id is tapped twice in the newest dialog: first on the message sheet, then on
        // the dialog that tap brings up, and only after that does the ban request go out.
        ShadowDialog.getLatestDialog().findViewById(R.id.live_pull_msg_bottom_ban_tip_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.live_pull_msg_bottom_ban_tip_ll).performClick();
        idleUntil(() -> wasCalled("liveUser.bannedUser"));
        assertTrue(wasCalled("liveUser.bannedUser"));
    }

    @Test
    public void historyGoesBelowEveryBatchPushedBeforeItArrives() throws Exception {
        String item = "{\"type\":1,\"msgId\":\"m1\",\"fromUserId\":\"u1\",\"fromUserName\":\"amy\","
                + "\"content\":\"{\\\"text\\\":\\\"hello\\\"}\"}";
        answers.put("livemessage.historyMessage", "{\"dataList\":[{\"cont\":\"" + URLEncoder.encode(item, "UTF-8") + "\"}]}");
        // the comment list as the broadcast screen sets it up; two batches come over the channel
        // before the history is asked for
        MTCommentRecycleView list = new MTCommentRecycleView(app);
        ListRecyclerAdapter<MTCommentBean> adapter = new ListRecyclerAdapter<>(app, MTCommentHolder.class);
        list.setAdapter(adapter);
        for (String text : new String[]{"first", "second"}) {
            MTMsgItem pushed = new MTMsgItem();
            pushed.msgId = text;
            pushed.fromUserName = "bob";
            pushed.content = "{\"text\":\"" + text + "\"}";
            // Each pushed batch holds one message; a fresh ArrayList is passed each time.
            list.onPushMessages(new ArrayList<>(Arrays.asList(pushed)));
        }
        // Loads history for group g12 from the server through the answer set above.
        list.loadHistoryMessages("g12");
        List<MTCommentBean> items = adapter.getItems();
        // Five items is the count the list reaches once history has arrived; the history comment
        // has to be the last, under both pushed ones.
        idleUntil(() -> items.size() == 5);
        assertEquals("hello", items.get(items.size() - 1).getComment());
    }

    @Test
    public void thePinnedCommentShowsAndIsCancelledThroughItsSheet() throws Exception {
        // A type 100 message from bob with the text pinned, URL-encoded into the msg field of the
        // pinned comment answer.
        String item = "{\"type\":100,\"msgId\":\"m2\",\"fromUserName\":\"bob\",\"content\":\"{\\\"text\\\":\\\"pinned\\\"}\"}";
        answers.put("livemessage.getTopCommentMsg", "{\"msg\":\"" + URLEncoder.encode(item, "UTF-8") + "\",\"expireTime\":600000}");
        MTPushFlowActivity screen = openBroadcast();
        View pinned = screen.findViewById(R.id.live_pull_flow_msg_top_rl);
        // The pinned bar is hidden until the pinned comment has been fetched and shown.
        idleUntil(pinned::isShown);
        assertEquals("bob", ((TextView) pinned.findViewById(R.id.live_pull_flow_msg_top_name)).getText().toString());
        assertEquals("pinned", ((TextView) pinned.findViewById(R.id.live_pull_flow_msg_top_content)).getText().toString());

        pinned.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // This sheet entry cancels the pin, which also goes through livemessage.setCommentTop and
        // closes the sheet.
        sheet.findViewById(R.id.live_pull_msg_bottom_tip_tv).performClick();
        idleUntil(() -> !sheet.isShowing());
        assertTrue(wasCalled("livemessage.setCommentTop"));
    }

    @Test
    public void theConsolePlaysTheLiveAndCopiesTheObsAddress() throws Exception {
        MTConsoleActivity console = openConsole("\"playurl\":\"rtmp://127.0.0.1/live/12\","
                + "\"obsStreamUrl\":\"rtmp://127.0.0.1/obs\",\"obsStreamToken\":\"key12\"");
        TextView status = console.findViewById(R.id.live_console_status_tv);
        // The status text changes once the live info has loaded and play has started.
        idleUntil(() -> "直播中".contentEquals(status.getText()));
        assertEquals("直播中", status.getText().toString());
        assertEquals(android.view.View.VISIBLE, console.findViewById(R.id.video_view_tx).getVisibility());

        console.findViewById(R.id.live_console_obs).performClick();
        // Copying the OBS host must put obsStreamUrl, not the play URL, on the clipboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.obs_host_cp_tv).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("rtmp://127.0.0.1/obs", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theConsoleWaitsWithARefreshWhenTheLiveIsAheadOfItsStartTime() throws Exception {
        // With this startTime the console shows the away state and a refresh button instead of
        // playing.
        MTConsoleActivity console = openConsole("\"startTime\":4102444800000,\"playurl\":\"rtmp://127.0.0.1/live/12\"");
        TextView status = console.findViewById(R.id.live_console_status_tv);
        idleUntil(() -> "暂时离开".contentEquals(status.getText()));
        assertEquals("暂时离开", status.getText().toString());
        assertEquals(android.view.View.VISIBLE, console.findViewById(R.id.video_refresh_btn).getVisibility());
    }

    /**
     * liveInfo is a fragment of JSON fields placed inside the live.index answer after the fixed id
     * and status 100; the extras ask for status 100 without an agent.
     */
    private MTConsoleActivity openConsole(String liveInfo) throws Exception {
        answers.put("live.index", "{\"liveInfo\":{\"id\":12,\"liveNewStatus\":100," + liveInfo + "}}");
        Bundle extras = new Bundle();
        extras.putString("liveId", "12");
        extras.putString("status", "100");
        extras.putString("proxyLive", "0");
        return open("MTLiveConsolePage", extras, MTConsoleActivity.class);
    }

    @Test
    public void everyControlOfTheBroadcastScreenItsSheetsAndTheConsolePanelsShowsAndHasASize() throws Exception {
        String item = "{\"type\":1,\"msgId\":\"m1\",\"fromUserId\":\"u1\",\"fromUserName\":\"amy\","
                + "\"content\":\"{\\\"text\\\":\\\"hello\\\"}\"}";
        answers.put("livemessage.historyMessage", "{\"dataList\":[{\"cont\":\"" + URLEncoder.encode(item, "UTF-8") + "\"}]}");
        MTPushFlowActivity screen = openBroadcast();
        idleUntil(() -> comments(screen).contains("hello"));
        // Each blankControls call returns a list of named controls; the test passes only when
        // every list gathered here is empty.
        List<String> blank = LocalGateway.blankControls(screen.getWindow().getDecorView(), null);
        // The tools sheet, the finish sheet, the message sheet and the dialog its ban entry opens
        // are each checked while showing.
        blank.addAll(LocalGateway.blankControls(openTools(screen).getRootView(), null));
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        blank.addAll(LocalGateway.blankControls(((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("finishDialog")).getView().getRootView(), null));
        MTCommentRecycleView list = screen.findViewById(R.id.live_bottom_comment);
        list.findViewHolderForAdapterPosition(comments(screen).indexOf("hello")).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        blank.addAll(LocalGateway.blankControls(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null));
        ShadowDialog.getLatestDialog().findViewById(R.id.live_pull_msg_bottom_ban_tip_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        blank.addAll(LocalGateway.blankControls(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null));
        // the console's panels: while live, once ended, and for a live run by an agent
        for (String[] statusAndProxy : new String[][]{{"100", "0"}, {"300", "0"}, {"100", "1"}}) {
            Bundle extras = new Bundle();
            extras.putString("liveId", "12");
            extras.putString("status", statusAndProxy[0]);
            extras.putString("proxyLive", statusAndProxy[1]);
            // A fresh console for each status and agent flag; its live.index answer is the default
            // empty result.
            MTConsoleActivity console = open("MTLiveConsolePage", extras, MTConsoleActivity.class);
            shadowOf(Looper.getMainLooper()).idle();
            blank.addAll(LocalGateway.blankControls(console.getWindow().getDecorView(), null));
        }
        assertEquals(new ArrayList<String>(), blank);
    }

    @Test
    public void pushedMessagesAreDecodedAndTypesSevenEightFiveMerged() throws Exception {
        // Holds the type and the mergeNum of each batch's first item in turn, so one batch adds
        // two entries.
        List<Integer> batches = new CopyOnWriteArrayList<>();
        List<String> passed = new CopyOnWriteArrayList<>();
        // Built on its own with group g1; only the callback and the channel listener are
        // exercised.
        IMMessageManager manager = new IMMessageManager(app, "g1");
        manager.setCallback(new IMMessageManager.MessageCallback() {
            @Override public void onConnecting() { }
            @Override public void onStatus(String status) { }
            @Override public void onPushBatch(int type, ArrayList<MTMsgItem> items) {
                batches.add(type);
                batches.add(items.get(0).mergeNum);
            }
            @Override public void onMessages(ArrayList<MTMsgItem> items) {
                for (MTMsgItem item : items) {
                    passed.add(item.content);
                }
            }
        });
        // The queue is started before messages arrive and stopped before the asserts, so no
        // callbacks follow the checks.
        manager.startMsgQueue("g1");
        List<ChannelMessage> messages = new ArrayList<>();
        // an empty message is skipped alone
        for (String body : new String[]{"", "{\"type\":7,\"groupid\":\"g1\"}", "{\"type\":7,\"groupid\":\"g1\",\"mergeNum\":2}",
                "{\"type\":1,\"groupid\":\"g1\",\"content\":\"hi\"}"}) {
            // Bodies are URL-encoded like channel content, so the manager must decode each one.
            messages.add(new ChannelMessage().setGroupId("g1").setContent(URLEncoder.encode(body, "UTF-8")));
        }
        // Messages are delivered as one list straight to the channel listener.
        manager.channelListener.onMessage(messages);
        // The queue hands batches over on another thread; at most 100 waits of 50 ms.
        for (int i = 0; i < 100 && batches.isEmpty(); i++) {
            Thread.sleep(50);
        }
        manager.stopMsgQueue();
        // The two type 7 messages arrive as one batch whose first item reports 3, with no mergeNum
        // on the first and 2 on the second.
        assertEquals(Arrays.asList(7, 3), batches);
        // Only the type 1 message reaches onMessages; the empty body and the type 7 messages do
        // not.
        assertEquals(Arrays.asList("hi"), passed);
    }

    @Test
    public void theCentredConfirmDialogsSureButtonConfirms() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The bean gives the title, content and the two button texts.
        MTTitleAndContentCenterDialog dialog = MTTitleAndContentCenterDialog.Companion.newInstance(new TitleAndContentBean("t", "c", "取消", "移除"));
        List<String> taps = new ArrayList<>();
        dialog.setListener(new MTTitleAndContentCenterDialog.ClickListener() {
            @Override public void onSure(View view) { taps.add("sure"); }
            @Override public void onCancel(View view) { taps.add("cancel"); }
        });
        dialog.show(activity.getSupportFragmentManager(), "centre");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.live_dialog_sure).performClick();
        // The sure button calls onSure once and never onCancel.
        assertEquals(Arrays.asList("sure"), taps);
    }

}
