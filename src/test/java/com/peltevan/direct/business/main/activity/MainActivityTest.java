/*
 * Drives the main page with canned gateway answers for the create check, live list, shop info and
 * live status, each keyed by API name before the page opens. Lists get view holders only after an
 * explicit measure and layout, so openList and the first test lay the recycler out before touching
 * rows. Rows are judged by the texts they show, collected by shownTexts, and by what their buttons
 * start or show. The share test runs a second MockWebServer for images, records the paths it
 * serves, and shuts it down once the poster dialog appears.
 */
package com.peltevan.direct.business.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.ListRecyclerAdapter;
import com.peltevan.direct.R;
import com.peltevan.direct.business.main.LocalGateway;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The main page lists the shop's lives, starts a paused one on the broadcast screen after the
 * replace question, and creates a live through the create dialog and its web page; each row shows
 * only the parts of its status, and a row's share opens the poster with the shop's logo.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final LocalGateway gateway = new LocalGateway();

    @Test
    public void listResumesALiveAndCreatesOne() throws Exception {
        // Start and end lie one hour on either side of now, so the listed live's time window is
        // open while the test runs.
        long hour = 3600_000L;
        long now = System.currentTimeMillis();
        // canCreate true for the common type lets the create icon open the create dialog.
        gateway.answers.put("live.allTypeCreateCheck", "{\"total\":1,\"checkMap\":{\"common\":{\"canCreate\":true}}}");
        gateway.answers.put("live.listSucAudit", "{\"hasMore\":0,\"liveList\":[{\"id\":5,\"liveId\":5,\"groupid\":\"g5\","
                + "\"liveTitle\":\"spring\",\"liveNewStatus\":150,\"startTime\":" + (now - hour) + ",\"endTime\":" + (now + hour) + "}]}");
        gateway.answers.put("shop.service.getInfo", "{\"shop_name\":\"Tea shop\",\"shop_logo\":\"\"}");
        gateway.answers.put("live.getLiveStatus", "{\"liveNewStatus\":\"100\"}");
        MTMainActivity main = LocalGateway.open("MTLiveMainPage", MTMainActivity.class, null);

        RecyclerView list = main.findViewById(R.id.live_mylive_layout).findViewById(R.id.live_recycler_view);
        ListRecyclerAdapter<?> lives = (ListRecyclerAdapter<?>) list.getAdapter();
        // Waits for the listSucAudit answer to fill the adapter with its single live.
        LocalGateway.idleUntil(() -> lives.getDataCount() == 1);
        assertEquals(1, lives.getDataCount());
        assertEquals("Tea shop", ((android.widget.TextView) main.findViewById(R.id.shop_name_tv)).getText().toString());

        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Resume asks the replace question first; confirming it starts the broadcast screen with
        // the row's id as the liveDetailId extra, here "5".
        row.findViewById(R.id.live_item_resume_view).performClick();
        LocalGateway.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(com.fenvolin.lib.design.R.id.text_positive).performClick();
        Intent anchor = shadowOf(LocalGateway.app()).getNextStartedActivity();
        assertEquals("com.peltevan.direct.business.pushflow.MTPushFlowActivity", anchor.getComponent().getClassName());
        assertEquals("5", anchor.getStringExtra("liveDetailId"));

        main.findViewById(R.id.create_live_icon_view).performClick();
        // The create dialog is a DialogFragment added under the tag createDialog, so the test
        // waits until the fragment manager holds it.
        LocalGateway.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("createDialog") != null);
        DialogFragment create = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("createDialog");
        create.getDialog().findViewById(R.id.create_layout).performClick();
        Intent page = shadowOf(LocalGateway.app()).getNextStartedActivity();
        assertEquals("com.peltevan.direct.businessbase.webview.ui.activity.MTBaseWebViewActivity", page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("create-live.html"));
    }

    @Test
    public void aRejectedCreateShowsTheKnowledgePayReason() throws Exception {
        // Both types are refused, and the dialog title must show the knowledgePay reason.
        gateway.answers.put("live.allTypeCreateCheck", "{\"total\":1,\"checkMap\":{\"common\":{\"canCreate\":false},"
                + "\"knowledgePay\":{\"canCreate\":false,\"reason\":\"no course yet\"}}}");
        MTMainActivity main = LocalGateway.open("MTLiveMainPage", MTMainActivity.class, null);
        // The create icon is waited on until shown before it is clicked.
        LocalGateway.idleUntil(() -> main.findViewById(R.id.create_live_icon_view).isShown());
        main.findViewById(R.id.create_live_icon_view).performClick();
        LocalGateway.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("no course yet", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(com.fenvolin.lib.design.R.id.text_title)).getText().toString());
    }

    /**
     * Puts a create check with no checkMap and the given live rows, then waits for both the rows
     * and the shop name. Callers must first put a shop.service.getInfo answer naming Tea shop, or
     * idleUntil gives up after its 200 rounds. The 20000-pixel-tall layout gives every row a view
     * holder.
     */
    private RecyclerView openList(String lives) throws Exception {
        gateway.answers.put("live.allTypeCreateCheck", "{\"total\":1}");
        gateway.answers.put("live.listSucAudit", "{\"hasMore\":0,\"liveList\":[" + lives + "]}");
        MTMainActivity main = LocalGateway.open("MTLiveMainPage", MTMainActivity.class, null);
        RecyclerView list = main.findViewById(R.id.live_mylive_layout).findViewById(R.id.live_recycler_view);
        LocalGateway.idleUntil(() -> ((ListRecyclerAdapter<?>) list.getAdapter()).getDataCount() > 0 && "Tea shop".equals(
                ((TextView) main.findViewById(R.id.shop_name_tv)).getText().toString()));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /**
     * Walks the tree depth first in child order, so the list follows the row's layout order;
     * hidden or empty TextViews are left out.
     */
    private static List<String> shownTexts(View view, List<String> texts) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        } else if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    @Test
    public void eachRowShowsOnlyThePartsOfItsStatus() throws Exception {
        // The three rows use statuses 0, 100 and 300 with different ad-whitelist and trial values;
        // each expected list below holds every text that row may show, in layout order, and
        // nothing else.
        long end = System.currentTimeMillis() + 3600_000L;
        gateway.answers.put("shop.service.getInfo", "{\"shop_name\":\"Tea shop\",\"shop_logo\":\"\"}");
        RecyclerView list = openList("{\"id\":1,\"liveTitle\":\"a\",\"liveNewStatus\":0},"
                + "{\"id\":2,\"liveTitle\":\"b\",\"liveNewStatus\":100,\"endTime\":" + end + ",\"inAdWhite\":\"1\",\"trialType\":\"0\"},"
                + "{\"id\":3,\"liveTitle\":\"c\",\"liveNewStatus\":300,\"inAdWhite\":\"1\",\"trialType\":\"1\"}");
        assertEquals(Arrays.asList("a", "审核中"), shownTexts(list.findViewHolderForAdapterPosition(0).itemView, new ArrayList<>()));
        assertEquals(Arrays.asList("b", "直播中", "继续直播", "控制台", "数据", "分享", "推广", "未创建推广"),
                shownTexts(list.findViewHolderForAdapterPosition(1).itemView, new ArrayList<>()));
        assertEquals(Arrays.asList("c", "已结束", "控制台", "数据", "分享"),
                shownTexts(list.findViewHolderForAdapterPosition(2).itemView, new ArrayList<>()));
    }

    @Test
    public void shareFromARowOpensThePosterWithTheShopsLogo() throws Exception {
        // An 8x8 PNG is encoded once and served for every image path.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        List<String> fetched = new CopyOnWriteArrayList<>();
        MockWebServer images = new MockWebServer();
        images.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Paths are recorded on the server's threads, hence the copy-on-write list.
                fetched.add(request.getPath());
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
            }
        });
        images.start();
        // The shop logo URL points at the image server, so the poster's logo fetch shows up in
        // fetched.
        gateway.answers.put("shop.service.getInfo", "{\"shop_name\":\"Tea shop\",\"shop_logo\":\"" + images.url("/logo.png") + "\"}");
        RecyclerView list = openList("{\"id\":5,\"liveId\":5,\"liveTitle\":\"spring\",\"liveNewStatus\":300,\"prePost\":\""
                + images.url("/cover.png") + "\",\"liveQrInfoDetail\":{\"preheatQrUrl\":\"" + images.url("/qr.png") + "\"}}");

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.live_item_share_view).performClick();
        // Waits until the latest dialog has its preview image view, not just until any dialog
        // appears.
        LocalGateway.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.poster_preview_image) != null);
        images.shutdown();
        assertTrue(fetched.contains("/logo.png"));
        assertEquals("分享", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.poster_share_title)).getText().toString());
    }
}
