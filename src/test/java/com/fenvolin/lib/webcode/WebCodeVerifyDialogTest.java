/*
 * Robolectric test that opens WebCodeVerifyDialog for an app id and checks the captcha page it
 * loads and the WebView settings. It then plays the page's JavaScript bridge call and expects the
 * listener to get the parsed result and the dialog to close. The bridge message is built by hand
 * in kdbridge query form, with its JSON param and bridgeParam values URL-encoded.
 */
package com.fenvolin.lib.webcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.qualator.lib.webview.internal.WDJSInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class WebCodeVerifyDialogTest {

    @Test
    public void dialogLoadsTheCaptchaPageAndReportsItsResult() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebCodeVerifyDialog dialog = new WebCodeVerifyDialog(activity, "app-1");
        // A one-slot array lets the lambda store the result, since captured locals must be
        // effectively final.
        final JSONObject[] result = new JSONObject[1];
        dialog.setListener(jsObj -> result[0] = jsObj);
        dialog.show();

        WebView page = dialog.webViewController.getWebView().getView();
        String url = shadowOf(page).getLastLoadedUrl();
        // The app id given to the constructor ends up in the query; the assertion stops before the
        // width value.
        assertTrue(url, url.startsWith("file:///android_asset/captcha.html?loading=0&needFeedBack=0&app_id=app-1&width="));
        // plain-http scripts stay out of a secure page
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, page.getSettings().getMixedContentMode());
        try (InputStream asset = activity.getAssets().open("captcha.html")) {
            assertTrue(asset.available() > 0);
        }

        // what the page sends over window.WDJSInterface once the code is typed
        WDJSInterface bridge = (WDJSInterface) shadowOf(page).getJavascriptInterface("WDJSInterface");
        // The param JSON is what reaches the listener, as the ticket check below shows;
        // bridgeParam names the call and its callback id.
        bridge.handleData("kdbridge://?module=WDJSBridge&identifier=webCode&param="
                + Uri.encode("{\"ret\":0,\"ticket\":\"t-1\",\"randstr\":\"1234\"}")
                + "&bridgeParam=" + Uri.encode("{\"action\":\"call\",\"callbackID\":\"webCode\"}"));

        assertEquals("t-1", result[0].getString("ticket"));
        // Delivering a result also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}
