package com.peltevan.direct.businessbase.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.peltevan.direct.R;
import com.peltevan.direct.business.main.LocalGateway;
import com.peltevan.direct.businessbase.webview.ui.activity.MTBaseWebViewActivity;
import com.peltevan.direct.businessbase.webview.ui.fragment.MTBaseWebViewFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The in-app web page loads its address, answers the page's kdbridge calls through the bridge
 * and closes when the page asks.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Rule
    public final LocalGateway gateway = new LocalGateway();

    private static String bridge(String identifier, String param) {
        return "kdbridge://call?module=WDJSBridge&identifier=" + identifier + "&param=" + Uri.encode(param)
                + "&bridgeParam=" + Uri.encode("{\"action\":\"call\",\"callbackID\":\"7\"}");
    }

    @Test
    public void pageLoadsAndAnswersTheBridge() {
        String address = gateway.server.url("/live/help.html").toString();
        Bundle extras = new Bundle();
        extras.putString("url", address);
        MTBaseWebViewActivity page = LocalGateway.open("MTWebViewPage", MTBaseWebViewActivity.class, extras);
        MTBaseWebViewFragment web = (MTBaseWebViewFragment) page.getSupportFragmentManager().findFragmentById(R.id.webview_act_container);
        assertEquals(address, shadowOf(web.getWebView().getView()).getLastLoadedUrl());

        assertTrue(web.handleJsUrl(bridge("copyText", "{\"content\":\"live code 42\"}")));
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("live code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // the bridge answers the page by running its callback script in the same web view
        String answer = shadowOf(web.getWebView().getView()).getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("\"code\":0"));

        web.handleJsUrl(bridge("popWebView", "{\"bRefresh\":true}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
