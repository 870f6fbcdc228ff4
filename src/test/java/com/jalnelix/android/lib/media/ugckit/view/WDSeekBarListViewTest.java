/*
 * Robolectric tests for three ugckit views: a slider list built from a JSON filter description, a
 * waiting dialog, and a decoration view that paints corner bitmaps. Each test builds a real
 * activity, attaches the view and checks the result through the view's child rows, its showing
 * state or its rendered pixels.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.SeekBar;

import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.sticker.DecorationConfig;
import com.jalnelix.android.lib.media.ugckit.sticker.DecorationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WDSeekBarListViewTest {

    @Test
    public void filterValuesBecomeSlidersThatReportTheirKey() throws Exception {
        // The description has two value entries and one enum entry, and only the value entries are
        // expected to become rows, so the list should end with two children.
        File json = File.createTempFile("filter", ".json");
        Files.write(json.toPath(), ("[{\"key\":\"sharpen\",\"name\":\"锐化\",\"type\":\"value\",\"minValue\":0,\"maxValue\":1,\"defaultValue\":0.35},"
                + "{\"key\":\"grain\",\"name\":\"颗粒\",\"type\":\"value\",\"minValue\":0,\"maxValue\":1,\"defaultValue\":0.2},"
                + "{\"key\":\"mode\",\"type\":\"enum\"}]").getBytes(StandardCharsets.UTF_8));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WDSeekBarListView list = new WDSeekBarListView(activity, null);
        activity.setContentView(list);
        List<String> moves = new ArrayList<>();
        // The listener ignores fromUser and records key and progress, so the list shows whether
        // sliders report while loading as well as on later moves.
        list.setProgressListener((key, progress, fromUser) -> moves.add(key + " " + progress));
        HashMap<String, Float> saved = new HashMap<>();
        // The saved value for grain overrides its default of 0.2, while sharpen has no saved value
        // and keeps its default of 0.35.
        saved.put("grain", 0.5f);

        list.loadFilterValues(json.getPath(), saved);
        // Idling the main looper runs any work the load posted, so the rows exist before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getChildCount());
        SeekBar sharpen = list.getChildAt(0).findViewById(R.id.ThirdGradle_seekbar);
        SeekBar grain = list.getChildAt(1).findViewById(R.id.ThirdGradle_seekbar);
        // With a 0 to 1 range, the default 0.35 shows as progress 35 and the saved 0.5 as 50.
        assertEquals(35, sharpen.getProgress());
        assertEquals(50, grain.getProgress());
        sharpen.setProgress(80);
        // Only the explicit move is recorded, so setting the initial positions during loading sent
        // nothing to the listener.
        assertEquals(List.of("sharpen 80"), moves);
    }

    @Test
    public void waitingDialogShowsOverItsActivity() {
        WaitingDialog dialog = new WaitingDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.show();
        assertTrue(dialog.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void decorationViewDrawsItsCornerOnceInitialised() {
        Bitmap corner = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        corner.eraseColor(Color.RED);
        // The corner bitmap is set through the static initialiser before the view is created, and
        // the other three arguments are left null.
        DecorationView.initDecorationView(corner, null, null, null);
        DecorationView view = new DecorationView(Robolectric.buildActivity(Activity.class).setup().get());
        view.setDecorator(new DecorationConfig() {
            public boolean isTopLeftShown() { return true; }
            public boolean isTopRightShown() { return false; }
            public boolean isBottomRightShown() { return false; }
            public boolean isLowerRightShown() { return false; }
        });
        view.layout(0, 0, 300, 200);
        Bitmap out = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        // The pixel at (20, 20) near the top-left corner must be the corner bitmap's red, because
        // only the top-left decoration is switched on.
        assertEquals(Color.RED, out.getPixel(20, 20));
    }
}
