/*
 * Tests the font adapter's click handling. A style with no font URL is reported to the item
 * listener at once. A style whose font is missing is first downloaded from the local mock server,
 * and only after that download is it reported, with the position it was clicked at. The font
 * manager then holds the font.
 */
package com.jalnelix.android.lib.media.ugckit.bubble.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.materialbox.BubbleFontManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class TextFontAdapterTest {

    @Test
    public void aStyleWhoseFontIsMissingIsFetchedBeforeItIsReported() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("font"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        activity.setContentView(list);
        TextFontAdapter adapter = new TextFontAdapter();
        BubbleFontManager fonts = new BubbleFontManager(activity);
        adapter.setFontManager(fonts);
        List<String> chosen = new ArrayList<>();
        adapter.setItemListener((style, position) -> {
            chosen.add(style.getFontName() + " " + position);
            // The listener is a Kotlin function type, so the Java lambda must return
            // Unit.INSTANCE.
            return kotlin.Unit.INSTANCE;
        });
        list.setAdapter(adapter);
        // The first style has no URL. The second names "kai.ttf" and points at the mock server,
        // which has one response queued for it.
        adapter.submitList(List.of(new TextStyle(1, android.R.drawable.btn_default, "plain", null),
                new TextStyle(2, android.R.drawable.btn_default, "kai.ttf", server.url("/kai.ttf").toString())));
        // The RecyclerView only creates child views to click after it is measured and laid out.
        layout(list);

        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        // Right after both clicks only the first has been reported, because the second is waiting
        // for its font to download.
        assertEquals(List.of("plain 0"), chosen);
        // Polls up to 100 times at 20 ms, draining the main looper, where the delayed report
        // arrives after the fetch.
        for (int i = 0; i < 100 && chosen.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("plain 0", "kai.ttf 1"), chosen);
        assertTrue(fonts.fontExist("kai.ttf"));
        server.shutdown();
    }

    private static void layout(RecyclerView list) {
        // Runs pending main-looper tasks first, so the submitted list is applied before measure
        // and layout.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
    }
}
