/*
 * Drives the jump router activity with view links and push extras, and reads where it went from
 * the application-wide started-activity queue. The login flag in LIVE storage decides whether the
 * named page or the login entrance opens. The last test builds the common web page directly with a
 * url extra and checks the web view loaded it.
 */
package com.peltevan.direct.business.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.peltevan.direct.R;
import com.peltevan.direct.library.librarybase.util.MTSharedStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push and outer links open their page through the jump router; without a login the login
 * entrance opens first.
 */
@RunWith(RobolectricTestRunner.class)
public class MTWebJumpActivityTest {

    /**
     * Reads the application-wide queue, so it sees activities started by any component; it throws
     * if nothing was started.
     */
    private static String next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void outerLinkOpensItsPageOnceLoggedIn() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kdapp://open?module=page&identifier=MTLiveSettingPage"));
        // Without the login flag the router finishes at once and starts the login entrance rather
        // than the page named by identifier.
        assertTrue(Robolectric.buildActivity(MTWebJumpActivity.class, link).setup().get().isFinishing());
        assertEquals("com.peltevan.direct.business.main.activity.MTLoginEntraceActivity", next());

        // After the login flag is set, the same link reaches the setting page.
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putBoolean("sp_key_islogin", true).commit();
        Robolectric.buildActivity(MTWebJumpActivity.class, link).setup();
        assertEquals("com.peltevan.direct.business.main.activity.MTSettingActivity", next());
    }

    @Test
    public void pushRouteDataOpensItsPage() {
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putBoolean("sp_key_islogin", true).commit();
        // For a push, the route is the route_data field of the pushData JSON. It is a link whose
        // param is URL-encoded JSON holding the page url, and the started web page receives that
        // url decoded as its url extra.
        Intent push = new Intent().putExtra("JumpFrom", "push")
                .putExtra("pushData", "{\"route_data\":\"kdapp://open?module=page&identifier=MTWebViewPage&param=%7B%22url%22%3A%22https%3A%2F%2Fh5.example%2Fa%22%7D\"}");
        Robolectric.buildActivity(MTWebJumpActivity.class, push).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.peltevan.direct.businessbase.webview.ui.activity.MTBaseWebViewActivity", started.getComponent().getClassName());
        assertEquals("https://h5.example/a", started.getStringExtra("url"));
    }

    @Test
    public void commonWebPageLoadsTheGivenUrl() {
        MTCommonWebviewActivity activity = Robolectric.buildActivity(MTCommonWebviewActivity.class,
                new Intent().putExtra("url", "https://h5.example/privacy")).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        assertEquals("https://h5.example/privacy", shadowOf(web).getLastLoadedUrl());
    }
}
