/*
 * Opens each entrance screen by page name through LocalGateway, whose rule gives every test its
 * own local gateway. Tests put canned results into gateway.answers, keyed by API name, before
 * opening the page that asks for them. Answers arrive on other threads, so tests wait with
 * idleUntil before checking lists, toasts or views. Login and shop state is read and written in
 * the LIVE storage, and started pages are read back with nextStarted.
 */
package com.peltevan.direct.business.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.wdaccount.ui.activity.ACLoginHomeActivity;
import com.jalnelix.wdupdate.lib.ui.UpdateActivity;
import com.peltevan.direct.R;
import com.peltevan.direct.business.main.LocalGateway;
import com.peltevan.direct.library.librarybase.util.MTSharedStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Login entrance, shop select and settings, each opened by its page name; requests go to a local
 * gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class EntranceScreensTest {

    @Rule
    public final LocalGateway gateway = new LocalGateway();

    /**
     * Opens the page with no extras and returns the built activity.
     */
    private <T extends Activity> T open(String page, Class<T> type) {
        return LocalGateway.open(page, type, null);
    }

    @Test
    public void loginWaitsForTheAgreementBox() {
        MTLoginEntraceActivity entrance = open("MTLiveLoginEntracePage", MTLoginEntraceActivity.class);
        // Before the agreement box is ticked, the login button only shows a toast and starts
        // nothing.
        entrance.findViewById(R.id.to_login_tv).performClick();
        assertEquals("请先勾选协议", ShadowToast.getTextOfLatestToast());
        assertNull(LocalGateway.nextStarted());

        entrance.findViewById(R.id.login_select_img).performClick();
        entrance.findViewById(R.id.to_login_tv).performClick();
        assertEquals("com.jalnelix.android.lib.wdaccount.ui.activity.ACLoginHomeActivity", LocalGateway.nextStarted());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void passwordLoginAndVideoConfigShowEveryControlBelowTheirBar() {
        MTLoginEntraceActivity entrance = open("MTLiveLoginEntracePage", MTLoginEntraceActivity.class);
        entrance.findViewById(R.id.login_select_img).performClick();
        entrance.findViewById(R.id.to_login_tv).performClick();
        // The account login screen is built from the intent the entrance started, so it gets the
        // extras the app itself sends.
        Activity login = Robolectric.buildActivity(ACLoginHomeActivity.class, shadowOf(LocalGateway.app()).getNextStartedActivity()).setup().get();
        // blankControls walks from the container's parent and reports clickable or app-id views
        // that have no size, show nothing, or lie outside the area below the top bar; an empty
        // combined list means both screens pass.
        List<String> hidden = LocalGateway.blankControls((View) login.findViewById(R.id.ac_login_container).getParent(),
                LocalGateway.belowTheBar(login.findViewById(R.id.ac_topbar)));
        MTVideoConfigActivity config = open("MTVideoConfigPage", MTVideoConfigActivity.class);
        hidden.addAll(LocalGateway.blankControls((View) config.findViewById(R.id.button_save).getParent(), LocalGateway.belowTheBar(config.getTopbar())));
        assertEquals(new ArrayList<String>(), hidden);
    }

    @Test
    public void shopSelectListsOwnAndSubAccountShops() throws Exception {
        // The own list holds one shop and the sub-account list one, so the adapter holds a title
        // and a row for each list: 2 + 2 = 4 items.
        gateway.answers.put("shopInfo.queryShopList", "{\"shopInfos\":[{\"shopId\":\"11\",\"shopName\":\"own\"}],"
                + "\"subAccountShopListInfos\":[{\"shopId\":\"22\",\"shopName\":\"sub\",\"subNickName\":\"clerk\"}]}");
        MTSelectShopActivity select = open("MTSelectShopPage", MTSelectShopActivity.class);
        RecyclerView list = select.findViewById(R.id.shop_list_view);
        LocalGateway.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // a title row and a shop row for each list
        assertEquals(4, list.getAdapter().getItemCount());

        // RecyclerView creates view holders only after measure and layout; spec 0 is unspecified,
        // and the fixed 1080x1920 layout gives rows that can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Position 3 is the sub-account shop row (title, own shop, title, sub shop), so picking it
        // stores that shop's subNickName.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("clerk", MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).getString("sp_key_sub_nick_name", ""));

        // Five taps on the top bar open the engineer page.
        for (int i = 0; i < 5; i++) {
            select.getTopbar().performClick();
        }
        assertEquals("com.peltevan.direct.business.main.activity.MTEnginnerActivity", LocalGateway.nextStarted());
    }

    @Test
    public void shopSelectWithoutShopsOffersLogout() throws Exception {
        // An empty own-shop list and no sub-account list make the page show its no-shop layout.
        gateway.answers.put("shopInfo.queryShopList", "{\"shopInfos\":[]}");
        MTSelectShopActivity select = open("MTSelectShopPage", MTSelectShopActivity.class);
        View noShop = select.findViewById(R.id.live_no_have_shop_layout);
        LocalGateway.idleUntil(() -> noShop.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, noShop.getVisibility());

        // The login flag is set just before logout so the test can see the confirm dialog clear
        // it.
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putBoolean("sp_key_islogin", true).commit();
        select.findViewById(R.id.no_have_shop_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.fenvolin.lib.design.R.id.text_positive).performClick();
        assertEquals(false, MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).getBoolean("sp_key_islogin", true));
        assertEquals(MTLoginEntraceActivity.class.getName(), LocalGateway.nextStarted());
    }

    @Test
    public void settingsSwitchSendsTheNavigateToMiniStatus() throws Exception {
        // The switch request's answer carries a toast text; seeing that text toasted shows the
        // request went out and its answer came back.
        gateway.answers.put("wx.updateNavigateToMiniSwitch", "{\"toast\":\"ok\"}");
        MTSettingActivity settings = open("MTLiveSettingPage", MTSettingActivity.class);
        CheckBox navigate = settings.findViewById(R.id.switch_checkbox_live);
        navigate.performClick();
        LocalGateway.idleUntil(() -> "ok".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ok", ShadowToast.getTextOfLatestToast());
        assertTrue(navigate.isChecked());
    }

    @Test
    public void updateRowShowsTheVersionAndANewerOneOpensOneUpdateScreen() throws Exception {
        // Update type 1 with a version far above the app's own makes the check report a newer
        // version.
        gateway.answers.put("grey.getUpdateInfo", "{\"updateType\":1,\"versionName\":\"99.0.0\",\"apkUrl\":\"http://127.0.0.1/full.apk\"}");
        MTSettingActivity settings = open("MTLiveSettingPage", MTSettingActivity.class);
        View row = settings.findViewById(R.id.check_update_item_view);
        ArrayList<View> version = new ArrayList<>();
        // The row shows the app's version, and exactly one view under it holds the text v1.0.
        row.findViewsWithText(version, "v1.0", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, version.size());

        row.performClick();
        Intent[] screen = new Intent[1];
        // The one-element array lets the lambda keep the intent it takes off the queue, since
        // getNextStartedActivity removes that intent.
        LocalGateway.idleUntil(() -> (screen[0] = shadowOf(LocalGateway.app()).getNextStartedActivity()) != null);
        // Idling once more lets any second start land, so the null check below proves that only
        // one update screen opened.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UpdateActivity.class.getName(), screen[0].getComponent().getClassName());
        assertNull(LocalGateway.nextStarted());
    }
}
