package com.peltevan.direct.business.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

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

/**
 * The main page lists the shop's lives, starts a paused one on the broadcast screen after the
 * replace question, and creates a live through the create dialog and its web page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final LocalGateway gateway = new LocalGateway();

    @Test
    public void listResumesALiveAndCreatesOne() throws Exception {
        long hour = 3600_000L;
        long now = System.currentTimeMillis();
        gateway.answers.put("live.allTypeCreateCheck", "{\"total\":1,\"checkMap\":{\"common\":{\"canCreate\":true}}}");
        gateway.answers.put("live.listSucAudit", "{\"hasMore\":0,\"liveList\":[{\"id\":5,\"liveId\":5,\"groupid\":\"g5\","
                + "\"liveTitle\":\"spring\",\"liveNewStatus\":150,\"startTime\":" + (now - hour) + ",\"endTime\":" + (now + hour) + "}]}");
        gateway.answers.put("shop.service.getInfo", "{\"shop_name\":\"Tea shop\",\"shop_logo\":\"\"}");
        gateway.answers.put("live.getLiveStatus", "{\"liveNewStatus\":\"100\"}");
        MTMainActivity main = LocalGateway.open("MTLiveMainPage", MTMainActivity.class, null);

        RecyclerView list = main.findViewById(R.id.live_mylive_layout).findViewById(R.id.live_recycler_view);
        ListRecyclerAdapter<?> lives = (ListRecyclerAdapter<?>) list.getAdapter();
        LocalGateway.idleUntil(() -> lives.getDataCount() == 1);
        assertEquals(1, lives.getDataCount());
        assertEquals("Tea shop", ((android.widget.TextView) main.findViewById(R.id.shop_name_tv)).getText().toString());

        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.live_item_resume_view).performClick();
        LocalGateway.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(com.fenvolin.lib.design.R.id.text_positive).performClick();
        Intent anchor = shadowOf(LocalGateway.app()).getNextStartedActivity();
        assertEquals("com.peltevan.direct.business.pushflow.MTPushFlowActivity", anchor.getComponent().getClassName());
        assertEquals("5", anchor.getStringExtra("liveDetailId"));

        main.findViewById(R.id.create_live_icon_view).performClick();
        LocalGateway.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("createDialog") != null);
        DialogFragment create = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("createDialog");
        create.getDialog().findViewById(R.id.create_layout).performClick();
        Intent page = shadowOf(LocalGateway.app()).getNextStartedActivity();
        assertEquals("com.peltevan.direct.businessbase.webview.ui.activity.MTBaseWebViewActivity", page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("create-live.html"));
    }
}
