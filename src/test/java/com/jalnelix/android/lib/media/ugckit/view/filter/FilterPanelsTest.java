/*
 * Robolectric tests for the filter and beauty panels and for material downloads, with a
 * MockWebServer answering the material requests. setUp starts the server, initialises the media
 * kit with the application and points the material box manager at the server's root URL, so every
 * request the panels make is answered by the queued responses in order. The panels are driven by
 * real clicks on their RecyclerView items. Loading and downloading finish off the test thread, so
 * each test polls the main looper until the expected report or item count appears.
 */
package com.jalnelix.android.lib.media.ugckit.view.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.Material;
import com.jalnelix.android.lib.media.mediakit.WDMediaKit;
import com.jalnelix.android.lib.media.ugckit.FilterActivity;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.ut.cache.LogDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class FilterPanelsTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Callbacks in every test write to this list, and each test starts with an empty one because
     * JUnit creates a new test object for each test method.
     */
    private final List<String> reported = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server.start();
        WDMediaKit.getInstance().init(RuntimeEnvironment.getApplication());
        MaterialBoxManager.getInstance().setHost(server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void filterPanelLoadsItsBusinessesAndReportsTheTappedFilter() throws Exception {
        // The first response lists one business with two filters: the first has no url, and the
        // second points its url at /lut/12 on this server. The next queued body answers that
        // download.
        server.enqueue(new MockResponse().setBody("{\"businesses\":[{\"bizTypeName\":\"人像\",\"materialContentList\":["
                + "{\"effectId\":11,\"title\":\"清新\",\"desc\":\"fresh\",\"defaultValue\":0.75},"
                + "{\"effectId\":12,\"title\":\"暖阳\",\"defaultValue\":0.5,\"url\":\"" + server.url("/lut/12") + "\"}]}]}"));
        server.enqueue(new MockResponse().setBody("lut"));
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class).setup().get();
        FilterPanel panel = activity.getFilterPanel();
        // Each report is recorded as type, title and mix level. The assertions below expect type 5
        // and levels 7 and 5 for the defaults 0.75 and 0.5, which is the default scaled by ten
        // with the fraction dropped.
        panel.setBeautyParamsCallback((params, type) -> reported.add(type + " " + params.title + " " + params.mFilterMixLevel));

        // Building the activity is enough to send the material list request, and waiting up to
        // five seconds gives it time to arrive.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/material/withUsed?sceneType=photoEdit&materialType=1", request.getPath());
        RecyclerView picker = panel.findViewById(R.id.secondGradePicker);
        waitForItems(picker, 2);

        // The first filter needs no download, so its report is checked at once and the slider must
        // become visible.
        picker.getChildAt(0).performClick();
        assertEquals("5 清新 7", reported.get(reported.size() - 1));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.ThirdGradle_seekbar).getVisibility());

        picker.getChildAt(1).performClick();
        assertEquals("/lut/12", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        // The second filter is reported only after its file downloads, so the loop idles the main
        // looper for up to about two seconds until the latest report names that filter.
        for (int i = 0; i < 100 && !reported.get(reported.size() - 1).startsWith("5 暖阳"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("5 暖阳 5", reported.get(reported.size() - 1));
    }

    @Test
    public void beautyPanelLoadsFaceItemsAndReportsTheTappedOne() throws Exception {
        // Two face items: the first has no level, and the second has level 4 and a beauty style.
        server.enqueue(new MockResponse().setBody("{\"materialList\":["
                + "{\"effectId\":1,\"title\":\"无\",\"keyword\":\"none\"},"
                + "{\"effectId\":2,\"title\":\"美白\",\"keyword\":\"whiteness\",\"level\":4,\"beautyStyle\":1}]}"));
        // The log listener may run on another thread, so a copy-on-write list is used because it
        // can be read while it is being written.
        List<String> tracked = new CopyOnWriteArrayList<>();
        LogDispatcher.getInstance().addListener(entry -> tracked.add(entry.log));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BeautySettingPanel panel = new BeautySettingPanel(activity, null);
        activity.setContentView(panel);
        panel.setBeautyParamsCallback((params, type) -> reported.add(type + " " + params.title + " " + params.mBeautyLevel));
        panel.reloadMaterials(3, 1);

        assertEquals("/material/byBusiness?sceneType=capture&materialType=2",
                server.takeRequest(5, TimeUnit.SECONDS).getPath());
        RecyclerView picker = panel.findViewById(R.id.secondGradePicker);
        waitForItems(picker, 2);
        // Reports made while the items loaded are dropped, so only the report from the click is
        // checked.
        reported.clear();

        picker.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reported.toString(), reported.contains("1 美白 4"));
        // The tracking log arrives later, so the test waits up to about two seconds for an entry
        // whose arg1 is showBeauty. It then requires that entry to carry sceneType record, even
        // though the request used sceneType capture.
        for (int i = 0; i < 100 && tracked.stream().noneMatch(log -> log.contains("\"arg1\":\"showBeauty\"")); i++) {
            Thread.sleep(20);
        }
        assertTrue(tracked.toString(), tracked.stream().anyMatch(log -> log.contains("\"arg1\":\"showBeauty\"") && log.contains("\"sceneType\":\"record\"")));
    }

    @Test
    public void aDownloadCutOffInItsBodyIsReportedAsAFailure() throws Exception {
        // The 256 KiB body of zeros is cut off part way, so the download fails after the headers
        // have arrived.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[256 * 1024]))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        // An effect id and a url are enough to describe the material to download.
        Material material = new Gson().fromJson("{\"effectId\":13,\"url\":\"" + server.url("/lut/13") + "\"}", Material.class);
        MaterialBoxManager.getInstance().downLoadMaterialResource(material, new MaterialResourceCallback<File>() {
            @Override
            public void onSuccess(File data) {
                reported.add("success");
            }

            @Override
            public void onFail(int code, String msg) {
                reported.add("fail");
            }
        });
        // The loop idles the main looper in case the callback is posted there, and stops at the
        // first report.
        for (int i = 0; i < 100 && reported.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // There must be exactly one report and it must be a failure: a truncated body may not
        // count as a success.
        assertEquals(List.of("fail"), reported);
    }

    /**
     * RecyclerView creates item views only during layout. So each of up to 100 rounds sleeps 50
     * ms, idles the main looper, measures the picker at an exact width of 1080 and at most 300
     * high, and lays it out. The final assertion fails if the count is never reached.
     */
    private static void waitForItems(RecyclerView picker, int count) throws InterruptedException {
        for (int i = 0; i < 100 && picker.getChildCount() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            picker.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
            picker.layout(0, 0, 1080, picker.getMeasuredHeight());
        }
        assertEquals(count, picker.getChildCount());
    }
}
