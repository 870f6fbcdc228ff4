/*
 * Tests the image loader behind GlideHunterFactory in three ways: loading a relative path through
 * a configured CDN host while asking for WebP, working out request sizes from a table keyed by
 * screen resolution, and sending progressive JPEG previews only to the view whose request has the
 * same URL. ImageHunter.init and configuration() act globally, so each test sets the enabled flag
 * it needs before loading.
 */
package com.qualator.lib.imagehunter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.qualator.lib.imagehunter.glidehunter.GlideHunterFactory;
import com.qualator.lib.imagehunter.glidehunter.pjpeg.PJPEGDefaultLoader;
import com.qualator.lib.imagehunter.impl.DrawableTarget;
import com.qualator.lib.imagehunter.impl.SimpleListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ImageHunterTest {

    @Test
    public void loadsFromTheCdnAskingForWebpAndShowsTheImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×4 PNG, served as the only queued response.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray())));
        server.start();

        ImageHunter.init(new GlideHunterFactory());
        HunterConfiguration configuration = ImageHunter.configuration();
        // The URI and host list both point at the mock server, so the relative path is expected to
        // be fetched from it, and the WEBP type is expected to add format=webp to the query.
        configuration.setUri(Uri.parse(server.url("/").toString()));
        configuration.setHosts(new String[]{server.getHostName()});
        configuration.setImageType(ImageType.WEBP);
        configuration.setEnabled(true);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        final Object[] loaded = new Object[1];
        // The explicit 4×4 size matches the bitmap, so the request does not wait for the view to
        // be laid out.
        ImageHunter.with(activity).load("/live/cover.png").size(4, 4).listener(new SimpleListener() {
            @Override
            public void onLoadSucceed(Object model, Object resource, Origin origin) {
                loaded[0] = resource;
            }
        }).into(view);

        // Results come back on the main thread, so the loop idles the main looper for up to 400 ×
        // 25 ms = 10 s.
        for (int i = 0; i < 400 && loaded[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // Waits at most 1 s; a null here would make the path check below throw.
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/live/cover.png?format=webp", request.getPath());
        assertNotNull(loaded[0]);
        assertNotNull(view.getDrawable());
        server.shutdown();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void configuredResolutionRaisesTheRequestedSize() throws Exception {
        HunterConfiguration configuration = new HunterConfiguration();
        // The qualifiers give a 360×640 dp screen at mdpi, which initResolution reads.
        configuration.initResolution(RuntimeEnvironment.getApplication());
        configuration.setConfig(new JSONObject("{\"android\":{\"data\":[{\"resolution\":\"720x1280\",\"format\":[\"200\",\"480\",\"1000x1000\"]}]}}"));
        // The expected height follows the table resolution's aspect: 480 × 1280 / 720 = 853.33,
        // truncated to 853.
        assertArrayEquals(new int[]{480, 853}, configuration.computeSize(300, false));
        // With the flag set, the fixed 1000x1000 entry is expected instead of a width-based size.
        assertArrayEquals(new int[]{1000, 1000}, configuration.computeSize(300, true));
    }

    @Test
    public void progressivePreviewReachesOnlyTheViewLoadingThatUrl() {
        ImageHunter.init(new GlideHunterFactory());
        // Disabled, so the load keeps its full URL and is not rewritten to a CDN host.
        ImageHunter.configuration().setEnabled(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        // never laid out, so the request keeps running while it waits for a size
        ImageHunter.with(activity).load("https://cdn.test/a.jpg").into(new DrawableTarget(view));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ColorDrawable shown = new ColorDrawable(Color.GRAY);
        view.setImageDrawable(shown);
        PJPEGDefaultLoader loader = new PJPEGDefaultLoader(view);

        // The URL differs from the view's running request for a.jpg, so the preview is dropped and
        // the gray drawable stays.
        loader.update("https://cdn.test/b.jpg", jpeg.toByteArray());
        ShadowLooper.idleMainLooper();
        assertSame(shown, view.getDrawable());
        // The URL matches, so the decoded preview replaces the drawable once the main looper runs.
        loader.update("https://cdn.test/a.jpg", jpeg.toByteArray());
        ShadowLooper.idleMainLooper();
        assertNotSame(shown, view.getDrawable());
    }
}
