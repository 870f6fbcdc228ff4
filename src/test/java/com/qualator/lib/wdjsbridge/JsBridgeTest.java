/*
 * Drives JsBridge as a page would, by handing it kdbridge URLs built by call and reading the
 * scripts it sends back through a JsMessageCallback that only records them. answer unwraps one
 * recorded script into the JSON the bridge passed to KDJSBridge2.onComplete, so each test checks
 * side effects on the Robolectric activity (clipboard, started intents) and the reply codes. A new
 * bridge and activity are built in each test, but the scripts list belongs to the test instance,
 * so answer indexes count the replies in that test only.
 */
package com.qualator.lib.wdjsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalnelix.imagechooser.imageChooser.bean.ImageItem;
import com.jalnelix.imagechooser.imageChooser.ui.ImageGridActivity;
import com.qualator.lib.wdjsbridge.contract.JsMessageCallback;
import com.qualator.lib.wdjsbridge.core.JsBridge;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    /**
     * Holds every message the bridge sends, in order, so answer(i) reads the i-th reply of the
     * current test.
     */
    private final List<String> scripts = new ArrayList<>();
    private final JsMessageCallback webView = new JsMessageCallback() {
        @Override
        public void sendMessage(String message) {
            scripts.add(message);
        }
    };

    /**
     * Both query values are URI-encoded so their braces and quotes survive parsing; for example
     * call("getAppName", "{}") gives a param of %7B%7D, and every call carries callbackID 7, which
     * the reply echoes back.
     */
    private static String call(String identifier, String param) {
        return "kdbridge://?module=WDJSBridge&identifier=" + identifier + "&param=" + Uri.encode(param)
                + "&bridgeParam=" + Uri.encode("{\"action\":\"call\",\"callbackID\":\"7\"}");
    }

    /**
     * Fails with the script as the message if it is not an onComplete call, then drops the prefix
     * and the trailing ");" so that "javascript:KDJSBridge2.onComplete({..});" yields just the
     * object between the parentheses.
     */
    private JSONObject answer(int index) throws Exception {
        String script = scripts.get(index);
        assertTrue(script, script.startsWith("javascript:KDJSBridge2.onComplete(") && script.endsWith(");"));
        return new JSONObject(script.substring("javascript:KDJSBridge2.onComplete(".length(), script.length() - 2));
    }

    @Test
    public void pageCallsReachTheirPluginsAndGetAnswers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JsBridge bridge = JsBridge.create(activity);

        // The plugin must write the clipboard synchronously, since the clip is read on the next
        // line.
        bridge.handleUrl(call("setClipboardData", "{\"data\":\"live-42\"}"), webView);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("live-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        JSONObject ok = answer(0);
        // An _errMsg code of 0 marks success, and bridgeParam comes back unchanged so the page can
        // match the reply to its callback.
        assertEquals(0, ok.getJSONObject("param").getJSONObject("_errMsg").getInt("code"));
        assertEquals("7", ok.getJSONObject("bridgeParam").getString("callbackID"));

        // a plugin listed only in the generated registry that PluginLoader loads
        bridge.handleUrl(call("makePhoneCall", "{\"phoneNumber\":\"10086\"}"), webView);
        // makePhoneCall opens the dialer rather than calling, so the test looks for ACTION_DIAL
        // with a tel: URI.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        bridge.handleUrl(call("getAppName", "{}"), webView);
        // Index 2, because setClipboardData and makePhoneCall each left one reply before this one.
        assertEquals(0, answer(2).getJSONObject("param").getJSONObject("_errMsg").getInt("code"));
    }

    @Test
    public void chosenImagesGoBackToThePage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JsBridge bridge = JsBridge.create(activity);

        bridge.handleUrl(call("chooseImage", "{\"type\":0,\"count\":2}"), webView);
        // chooseImage answers nothing yet; it opens the image grid for a result, and the reply is
        // sent only once the result comes back.
        Intent grid = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), grid.getComponent().getClassName());

        ImageItem item = new ImageItem();
        item.path = "/sdcard/DCIM/live.jpg";
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // The chosen items travel in the extra_result_items list, and the path of the one item
        // reaches the page as images[0], which is the first reply in this test.
        bridge.onActivityResult(1001, 1004, new Intent().putExtra("extra_result_items", items));
        assertEquals("/sdcard/DCIM/live.jpg", answer(0).getJSONObject("param").getJSONArray("images").getString(0));
    }

    @Test
    public void uploadWithoutAScopeIsRefusedWithItsCode() throws Exception {
        JsBridge bridge = JsBridge.create(Robolectric.buildActivity(Activity.class).setup().get());

        bridge.handleUrl(call("uploadImage", "{\"control\":{},\"data\":{\"base64\":\"AAAA\"}}"), webView);
        // A failed upload is reported per item in a result array, not in _errMsg.
        JSONObject failed = answer(0).getJSONObject("param").getJSONArray("result").getJSONObject(0);
        assertEquals(-500001, failed.getInt("code"));
        assertEquals("scope can not be null", failed.getString("message"));
    }

    @Test
    public void unknownAndPlaceholderCallsFail() throws Exception {
        JsBridge bridge = JsBridge.create(Robolectric.buildActivity(Activity.class).setup().get());

        bridge.handleUrl(call("noSuchMethod", "{}"), webView);
        // An identifier with no plugin still gets a reply, with the message "not found plugin".
        assertEquals("not found plugin", answer(0).getJSONObject("param").getJSONObject("_errMsg").getString("message"));

        bridge.handleUrl(call("getLocation", "{}"), webView);
        JSONObject notImplemented = answer(1).getJSONObject("param");
        // getLocation resolves to a plugin but replies with code 10001 and "function not
        // implemented".
        assertEquals(10001, notImplemented.getInt("code"));
        assertEquals("function not implemented", notImplemented.getJSONObject("_errMsg").getString("message"));

        bridge.handleUrl(call("isMethodExist", "{\"module\":\"WDJSBridge\",\"identifier\":\"showToast\"}"), webView);
        // isMethodExist answers with exist = 1 for a registered identifier.
        assertEquals(1, answer(2).getJSONObject("param").getInt("exist"));

        bridge.handleUrl("https://shop.example/not-a-bridge-call", webView);
        // A URL that is not a kdbridge call sends nothing, so the count stays at the three replies
        // above.
        assertEquals(3, scripts.size());
    }
}
