/*
 * Checks the web view layer under Robolectric: X5 initialisation falling back to the system core,
 * the wiring that WebViewController.builder sets up (container, client, user agent, JS interface
 * and prompt channel), URL blocking in loadUrl, cookie writes and the file chooser's round trip.
 * Most checks read the underlying system WebView through Robolectric's shadow, reached with
 * getView(). The file chooser tests subclass BaseFileChooser so that nothing is launched, and then
 * feed a result straight into onActivityResult.
 */
package com.qualator.lib.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;

import com.qualator.lib.webview.external.BaseFileChooser;
import com.qualator.lib.webview.external.JsDialogListener;
import com.qualator.lib.webview.internal.WDJSInterface;
import com.qualator.lib.webview.internal.WDWebViewClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    /**
     * startActivityForResult is emptied so choosing launches nothing, and onActivityResult is
     * overridden only to make it callable from this package, since it is protected in
     * BaseFileChooser.
     */
    static class Chooser extends BaseFileChooser {
        Chooser(Activity activity) {
            super(activity);
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
        }

        @Override
        protected boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Test
    public void initReportsTheSystemCoreWhenNoX5CoreIsInstalled() {
        final Map<String, String> report = new HashMap<>();
        // The ExtrasListener's onUpdate copies whatever report init delivers into the map; onInit
        // is left empty.
        WDWebConfig config = WDWebConfig.builder(RuntimeEnvironment.getApplication()).putExtra("com.peltevan.direct", "MT")
                .setListener(new ExtrasListener() {
                    @Override
                    public void onInit(Map<String, String> localExtrasMap) {
                    }

                    @Override
                    public void onUpdate(Map<String, String> paramsHashMap) {
                        report.putAll(paramsHashMap);
                    }
                }).build();
        X5Initializer.init(RuntimeEnvironment.getApplication(), config);
        // The report arrives through the main looper, so it must be idled before the map is read.
        ShadowLooper.idleMainLooper();

        // With no X5 core under Robolectric, tbs_init_result is "0" and new views run on the
        // system core.
        assertEquals("0", report.get("tbs_init_result"));
        assertTrue(new WDWebView(RuntimeEnvironment.getApplication()).isSystemCore());
    }

    @Test
    public void controllerPutsTheViewInItsContainerWithClientsUserAgentAndJsInterface() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        final String[] received = new String[2];
        JsDialogListener listener = new JsDialogListener() {
            @Override
            public void bindController(WebViewController controller) {
                // The controller hands itself to the listener during build, so the extra user
                // agent part is set before getWebView returns.
                controller.setUserAgent("KDJSBridge2/1.1.0");
            }

            @Override
            public boolean onJsDialog(WebView webView, String url, String message) {
                received[0] = url;
                received[1] = message;
                return true;
            }
        };
        WebViewController controller = WebViewController.builder(activity)
                .setContainer(container, new FrameLayout.LayoutParams(-1, -1))
                .setProtocolHandler(listener)
                .build();
        WDWebView webView = controller.getWebView();

        assertSame(container, webView.getParent());
        assertTrue(webView.getWebViewClient() instanceof WDWebViewClient);
        String ua = webView.getSettings().getUserAgentString();
        // The final agent keeps the library's own WDAPP( part and puts the listener's text at the
        // end after a space.
        assertTrue(ua, ua.contains("WDAPP(") && ua.endsWith(" KDJSBridge2/1.1.0"));

        webView.loadUrl("https://shop.example/live");
        // The builder registered a WDJSInterface object under that name, and the shadow returns
        // that same object.
        WDJSInterface jsInterface = (WDJSInterface) shadowOf(webView.getView()).getJavascriptInterface("WDJSInterface");
        // Data from the page reaches onJsDialog along with the URL last loaded, which is why
        // loadUrl runs first.
        jsInterface.handleData("kdbridge://?module=WDJSBridge&identifier=showToast");
        assertArrayEquals(new String[]{"https://shop.example/live", "kdbridge://?module=WDJSBridge&identifier=showToast"}, received);

        // a page without the interface sends the same data through a prompt, which never shows
        android.webkit.JsPromptResult prompt = org.robolectric.shadows.ShadowJsPromptResult.newInstance();
        // onJsPrompt returns true and cancels the prompt, so the page sees no dialog, while the
        // message still reaches the listener like the interface call above.
        assertTrue(shadowOf(webView.getView()).getWebChromeClient().onJsPrompt(webView.getView(), "https://shop.example/live", "kdbridge://?module=WDJSBridge&identifier=getCuid", "", prompt));
        assertEquals("kdbridge://?module=WDJSBridge&identifier=getCuid", received[1]);
        assertTrue(shadowOf(prompt).wasCancelled());
    }

    @Test
    public void loadUrlBlocksPrivateFilesAndFilteredUrls() {
        WDWebView webView = new WDWebView(Robolectric.buildActivity(Activity.class).setup().get());
        // The filter goes onto the instance returned by getInstance, and any URL it matches is
        // refused.
        ResourceInterceptor.getInstance().addRequestFilter(url -> url.contains("blocked.example"));

        webView.loadUrl("file:///data/data/" + webView.getContext().getPackageName() + "/shared_prefs/login.xml");
        webView.loadUrl("https://blocked.example/page");
        // Neither load reached the system view: the file URL points into the app's private
        // shared_prefs, and the second URL matches the filter.
        assertNull(shadowOf(webView.getView()).getLastLoadedUrl());

        webView.loadUrl("file:///android_asset/captcha.html");
        // A file URL under android_asset is still allowed through.
        assertEquals("file:///android_asset/captcha.html", shadowOf(webView.getView()).getLastLoadedUrl());
    }

    @Test
    public void cookiesAreWrittenToBothStores() {
        com.qualator.lib.webview.cookie.WebCookieHelper helper = com.qualator.lib.webview.cookie.WebCookieHelper.getInstance();
        helper.setCookie("https://shop.example", "token=abc");

        // The helper's own store and the system CookieManager both return the cookie afterwards.
        assertEquals("token=abc", helper.getCookie("https://shop.example"));
        assertEquals("token=abc", android.webkit.CookieManager.getInstance().getCookie("https://shop.example"));
    }

    @Test
    public void fileChooserHandsThePickedUrisToThePage() {
        Chooser chooser = new Chooser(Robolectric.buildActivity(Activity.class).setup().get());
        Uri[][] picked = choose(chooser, "video/*", false);

        Uri video = Uri.parse("content://media/external/video/7");
        // In this test a non-capture video pick is answered under request code 9998, and the data
        // URI reaches the page's callback as a one-element array.
        assertTrue(chooser.onActivityResult(9998, Activity.RESULT_OK, new Intent().setData(video)));
        assertArrayEquals(new Uri[]{video}, picked[0]);
    }

    @Test
    public void fileChooserHandsAPickFromTheDefaultPickerToThePage() {
        Chooser chooser = new Chooser(Robolectric.buildActivity(Activity.class).setup().get());
        Uri[][] picked = choose(chooser, "application/pdf", true);

        Uri pdf = Uri.parse("content://downloads/public/3");
        // With capture enabled the result arrives under request code 9999 instead, and the URI
        // reaches the page in the same way.
        assertTrue(chooser.onActivityResult(9999, Activity.RESULT_OK, new Intent().setData(pdf)));
        assertArrayEquals(new Uri[]{pdf}, picked[0]);
    }

    /**
     * Passes a null web view, so onShowFileChooser can only use the callback and the params. Each
     * params getter returns a fixed value built from type and capture. The returned one-slot array
     * stays empty until onActivityResult makes the chooser call onReceiveValue.
     */
    private static Uri[][] choose(Chooser chooser, String type, boolean capture) {
        final Uri[][] picked = new Uri[1][];
        chooser.onShowFileChooser(null, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType(type); }
        });
        return picked;
    }
}
