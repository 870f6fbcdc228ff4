/*
 * Opens the in-app web page on a gateway URL and drives the bridge by handing kdbridge URLs to
 * handleJsUrl. The bridge's reply is read from the last script evaluated in the web view.
 * awaitAnswer notes the previous script, runs a step, idles until the script changes and parses
 * the JSON between the first '(' and the last ')', returning its "param" object. imageServer
 * serves a 4 by 4 PNG for every path. The tests cover copying text, closing the page, saving
 * images to the album, the share dialog, uploading picked images and the file chooser when no crop
 * screen exists.
 */
package com.peltevan.direct.businessbase.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebSettings;

import com.jalnelix.imagechooser.imageChooser.bean.ImageItem;
import com.jalnelix.imagechooser.imageChooser.ui.ImageGridActivity;
import com.peltevan.direct.R;
import com.peltevan.direct.business.main.LocalGateway;
import com.peltevan.direct.businessbase.webview.ui.activity.MTBaseWebViewActivity;
import com.peltevan.direct.businessbase.webview.ui.fragment.MTBaseWebViewFragment;
import com.qualator.lib.webview.internal.WDChromeClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The in-app web page loads its address, answers the page's kdbridge calls through the bridge
 * and closes when the page asks. Images come from a local server, uploads go to the local upload
 * server.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WebPagesTest {

    @ClassRule
    public static final LocalGateway.UploadServer uploads = new LocalGateway.UploadServer();

    @Rule
    public final LocalGateway gateway = new LocalGateway();

    /**
     * param and bridgeParam are URI-encoded so the braces and quotes of the JSON survive inside
     * the query string; every call uses callbackID 7.
     */
    private static String bridge(String identifier, String param) {
        return "kdbridge://call?module=WDJSBridge&identifier=" + identifier + "&param=" + Uri.encode(param)
                + "&bridgeParam=" + Uri.encode("{\"action\":\"call\",\"callbackID\":\"7\"}");
    }

    private MTBaseWebViewFragment open() {
        Bundle extras = new Bundle();
        // The page address comes from the "url" extra.
        extras.putString("url", gateway.server.url("/live/help.html").toString());
        MTBaseWebViewActivity page = LocalGateway.open("MTWebViewPage", MTBaseWebViewActivity.class, extras);
        return (MTBaseWebViewFragment) page.getSupportFragmentManager().findFragmentById(R.id.webview_act_container);
    }

    /** The script the bridge last ran in the page to answer it, or "". */
    private static String answer(MTBaseWebViewFragment web) {
        String script = shadowOf(web.getWebView().getView()).getLastEvaluatedJavascript();
        // Null before the bridge has answered anything, turned into "" so comparisons work.
        return script == null ? "" : script;
    }

    /** Does the step and waits for the bridge's next answer to the page; gives what it answers. */
    private static JSONObject awaitAnswer(MTBaseWebViewFragment web, Runnable step) throws Exception {
        // An answer counts as new only when its script text differs from this one.
        String before = answer(web);
        step.run();
        LocalGateway.idleUntil(() -> !answer(web).equals(before));
        String script = answer(web);
        // For a script of the form name({"param":{...}}), the text between the first '(' and the
        // last ')' is the JSON object whose "param" is returned.
        return new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'))).getJSONObject("param");
    }

    private static int code(JSONObject answer) throws Exception {
        // A code of 0 is what the tests expect for success.
        return answer.getJSONObject("_errMsg").getInt("code");
    }

    /** A local server answering every path with a small PNG. */
    private static MockWebServer imageServer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 does not change the bytes.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        MockWebServer images = new MockWebServer();
        images.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A new Buffer for each response, because writing a Buffer out empties it.
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
            }
        });
        images.start();
        return images;
    }

    @Test
    public void pageLoadsAndAnswersTheBridge() {
        MTBaseWebViewFragment web = open();
        MTBaseWebViewActivity page = (MTBaseWebViewActivity) web.requireActivity();
        assertEquals(gateway.server.url("/live/help.html").toString(), shadowOf(web.getWebView().getView()).getLastLoadedUrl());
        // plain-http scripts stay out of a secure page
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getWebView().getView().getSettings().getMixedContentMode());

        // handleJsUrl returns true when it takes the kdbridge URL.
        assertTrue(web.handleJsUrl(bridge("copyText", "{\"content\":\"live code 42\"}")));
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("live code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // the bridge answers the page by running its callback script in the same web view
        assertTrue(answer(web), answer(web).contains("\"code\":0"));

        web.handleJsUrl(bridge("popWebView", "{\"bRefresh\":true}"));
        shadowOf(Looper.getMainLooper()).idle();
        // popWebView finishes the activity.
        assertTrue(page.isFinishing());
    }

    @Test
    public void saveImageToAlbumFetchesTheImagesIntoTheAlbumAndAnswers() throws Exception {
        MockWebServer images = imageServer();
        MTBaseWebViewFragment web = open();
        // Two image URLs; the answer comes once the save is done.
        String urls = new JSONArray().put(images.url("/a.png").toString()).put(images.url("/b.png").toString()).toString();
        JSONObject answer = awaitAnswer(web, () -> web.handleJsUrl(bridge("saveImageToAlbum", "{\"images\":" + urls + "}")));

        assertEquals(0, code(answer));
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(web.requireActivity().getContentResolver()).getInsertStatements();
        // One insert per image, both into external images under the DCIM/wd_media relative path.
        assertEquals(2, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals("DCIM/wd_media", inserts.get(0).getContentValues().getAsString(MediaStore.Images.ImageColumns.RELATIVE_PATH));
        images.shutdown();
    }

    @Test
    public void imageShareDialogOffersTheSharesAndHandsTheChoiceOn() throws Exception {
        MockWebServer images = imageServer();
        MTBaseWebViewFragment web = open();
        web.handleJsUrl(bridge("imageShareDialog", "{\"imageUrl\":\"" + images.url("/poster.png") + "\"}"));
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("微信好友", shadowOf(dialog).getItems()[0].toString());
        // sharing to a WeChat chat fetches the page's image first, then answers the page
        JSONObject answer = awaitAnswer(web, () -> shadowOf(dialog).clickOnItem(0));
        // takeRequest blocks until the image request reaches the server.
        assertEquals("/poster.png", images.takeRequest().getPath());
        assertEquals(0, code(answer));
        images.shutdown();
    }

    @Test
    public void selectUploadImageUploadsThePickedImagesAndAnswersTheirUrls() throws Exception {
        // Queued in the order a then b, so the returned urls follow the same order.
        for (String name : new String[]{"a", "b"}) {
            uploads.server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":200,\"message\":\"OK\"},"
                    + "\"result\":{\"key\":\"" + name + "\",\"state\":1,\"url\":\"http://127.0.0.1/" + name + ".png\"}}"));
        }
        MTBaseWebViewFragment web = open();
        web.handleJsUrl(bridge("selectUploadImage", "{\"count\":2}"));
        ShadowActivity page = shadowOf(web.requireActivity());
        Intent pick = page.getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());

        ArrayList<ImageItem> picked = new ArrayList<>();
        for (String name : new String[]{"a", "b"}) {
            ImageItem item = new ImageItem();
            item.path = new File(web.requireContext().getCacheDir(), name + ".png").getPath();
            Files.write(new File(item.path).toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            picked.add(item);
        }
        // The result is delivered inside the step so awaitAnswer sees the answer it causes.
        JSONObject answer = awaitAnswer(web, () -> page.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_result_items", picked)));

        // One upload request per picked image.
        assertEquals(2, uploads.server.getRequestCount());
        assertEquals("http://127.0.0.1/a.png", answer.getJSONArray("urls").getString(0));
        assertEquals("http://127.0.0.1/b.png", answer.getJSONArray("urls").getString(1));
    }

    @Test
    public void aPickedImageReachesThePageWhenNoCropScreenCanStart() throws Exception {
        // Mounted storage and the read permission are set before the page opens the chooser.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MTBaseWebViewFragment web = open();
        List<Uri> chosen = new ArrayList<>();
        ((WDChromeClient) web.getWebView().getWebChromeClient()).openFileChooser(chosen::add);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity page = shadowOf(web.requireActivity());
        Intent pick = page.getNextStartedActivityForResult().intent;

        ImageItem item = new ImageItem();
        item.path = new File(web.requireContext().getCacheDir(), "a.png").getPath();
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(item);
        // no screen answers the crop action here, as on most phones
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        page.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_result_items", picked));
        // The picked file's URI is delivered as it is. No file is written at that path; the check
        // only needs the URI.
        assertEquals(Uri.fromFile(new File(item.path)), chosen.get(0));
    }
}
