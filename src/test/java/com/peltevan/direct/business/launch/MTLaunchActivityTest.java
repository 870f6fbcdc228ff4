/*
 * Drives the launcher activity under Robolectric. Each test builds it with setup() and works
 * either the privacy dialog or its web view, found through ShadowDialog. The routing flags live in
 * the LIVE module storage: privacy agreement, login and shop selection. Tests seed them before
 * building the activity. nextPage idles the main looper before reading the next started intent
 * from the activity's shadow. The offline-page test feeds the web view client fake HTTP errors
 * built by request, and the link test hands the chrome client a bridge prompt.
 */
package com.peltevan.direct.business.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.peltevan.direct.R;
import com.peltevan.direct.library.librarybase.util.MTSharedStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The launcher asks for the privacy terms, then routes by the login and shop state.
 */
@RunWith(RobolectricTestRunner.class)
public class MTLaunchActivityTest {

    /**
     * Each call asks the storage for the LIVE module, where the launcher's flags are read and
     * where tests put their starting state.
     */
    private static MTSharedStorage live() {
        return MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE);
    }

    /**
     * Advances the main looper clock by 600 ms so posted route work runs, then takes the next
     * started intent; if nothing was started, next is null and the call throws, failing the test.
     */
    private static String nextPage(MTLaunchActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void agreeingToPrivacyOpensTheLoginEntrance() {
        MTLaunchActivity activity = Robolectric.buildActivity(MTLaunchActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // Clicking agree must both store the agreement flag and start routing; with no login flag
        // set, the route ends at the login entrance.
        privacy.findViewById(R.id.live_dialog_ageree).performClick();
        assertTrue(live().getBoolean("sp_key_privacy_agree", false));
        assertEquals("com.peltevan.direct.business.main.activity.MTLoginEntraceActivity", nextPage(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loggedInUserGoesToShopSelectOrMain() {
        // The flags are committed before building, so the first launcher sees a logged-in user who
        // has no shop selected yet.
        live().edit().putBoolean("sp_key_privacy_agree", true).putBoolean("sp_key_islogin", true).commit();
        ActivityController<MTLaunchActivity> first = Robolectric.buildActivity(MTLaunchActivity.class).setup();
        assertEquals("com.peltevan.direct.business.main.activity.MTSelectShopActivity", nextPage(first.get()));

        // Only the shop-select flag is added, so the second launcher differs from the first by
        // that flag alone and goes to the main page instead.
        live().edit().putBoolean("sp_key_is_select_shop", true).commit();
        ActivityController<MTLaunchActivity> second = Robolectric.buildActivity(MTLaunchActivity.class).setup();
        assertEquals("com.peltevan.direct.business.main.activity.MTMainActivity", nextPage(second.get()));
    }

    @Test
    public void leavingAndReturningBeforeTheRouteOpensOnePage() {
        live().edit().putBoolean("sp_key_privacy_agree", true).commit();
        ActivityController<MTLaunchActivity> launch = Robolectric.buildActivity(MTLaunchActivity.class).setup();
        // Pausing and resuming before the looper is idled must not post a second route: after the
        // one expected page, the started-activity queue is empty.
        launch.pause().resume();
        assertEquals("com.peltevan.direct.business.main.activity.MTLoginEntraceActivity", nextPage(launch.get()));
        assertNull(shadowOf(launch.get()).getNextStartedActivity());
    }

    @Test
    public void disagreeingClosesTheLauncher() {
        MTLaunchActivity activity = Robolectric.buildActivity(MTLaunchActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.live_dialog_no_agree).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theOfflinePrivacyPageShowsWhenTheOnlineOneFails() throws Exception {
        // With no agreement stored, setup shows the privacy dialog, and its web view is taken from
        // the latest dialog.
        Robolectric.buildActivity(MTLaunchActivity.class).setup();
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        // A failed sub-resource request (isForMainFrame false) must leave the online page loaded;
        // only a main-frame failure switches the web view to the bundled asset.
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, request(false), null);
        assertEquals("https://www.app-host.example/m/h5-live/privacy.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, request(true), null);
        assertEquals("file:///android_asset/privacy.html", shadowOf(web).getLastLoadedUrl());
        // Checks that the bundled asset is packaged and holds the policy heading.
        try (InputStream page = web.getContext().getAssets().open("privacy.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>隐私政策</h3>"));
        }
    }

    @Test
    public void aLinkInThePrivacyPageOpensOneWebPage() {
        MTLaunchActivity activity = Robolectric.buildActivity(MTLaunchActivity.class).setup().get();
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        // The prompt message is a bridge call whose param is URI-encoded JSON carrying the target
        // url; onJsPrompt returning true means the prompt was taken as handled.
        String link = "kdbridge://?module=WDJSBridge&identifier=openUrl&param=" + Uri.encode("{\"url\":\"https://h5.example/terms\"}");
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, "", link, "", new JsPromptResult(result -> { })));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(MTCommonWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://h5.example/terms", page.getStringExtra("url"));
        // One prompt starts exactly one page, so the queue is empty afterwards.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * A dynamic proxy stands in for WebResourceRequest and answers every method with mainFrame, so
     * the code under test may only call boolean methods such as isForMainFrame on it.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }
}
