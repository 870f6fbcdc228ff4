/*
 * Drives the picker's selection preview and image edit screens through Robolectric. One test
 * toggles the current item off and checks the selection handed back on back press; another draws a
 * brush stroke and checks the saved file; a third drags the crop window and checks the image gets
 * narrower. Test images are 40×40 JPEGs in the cache dir wrapped as Item, and waitFor pumps the
 * main looper because bitmaps load asynchronously.
 */
package com.qualator.lib.piston;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.qualator.lib.imagehunter.ImageHunter;
import com.qualator.lib.imagehunter.glidehunter.GlideHunterFactory;
import com.qualator.lib.piston.internal.entity.Item;
import com.qualator.lib.piston.internal.ui.ImageEditActivity;
import com.qualator.lib.piston.internal.ui.SelectedPreviewActivity;
import com.qualator.lib.piston.internal.ui.widget.edit.EditImageView;
import com.qualator.lib.piston.internal.ui.widget.edit.GraffitiWall;
import com.qualator.lib.piston.internal.ui.widget.edit.crop.Edge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PistonEditTest {

    /**
     * Writes a 40×40 JPEG under the given name in the cache dir and wraps its file URI.
     */
    private static Item item(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Item(Uri.fromFile(file));
    }

    /**
     * Idles the main looper and sleeps for up to 400 × 10 ms = 4 s. It returns quietly on timeout,
     * so callers assert afterwards.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void selectionPreviewTogglesTheItemAndHandsBackTheSelection() throws Exception {
        ImageHunter.init(new GlideHunterFactory());
        ArrayList<Item> selected = new ArrayList<>();
        selected.add(item("a.jpg"));
        selected.add(item("b.jpg"));
        Bundle state = new Bundle();
        // The selection is passed as a bundle inside the intent; these extra keys must match the
        // ones the activity reads.
        state.putParcelableArrayList("state_selection", selected);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectedPreviewActivity.class)
                .putExtra("extra_default_bundle", state).putExtra("state_max_selectable", 9);
        SelectedPreviewActivity activity = Robolectric.buildActivity(SelectedPreviewActivity.class, intent).setup().get();

        TextView apply = activity.findViewById(R.id.button_apply);
        // The label shows selected/max: two items of at most 9, and one after the current item's
        // check is clicked.
        assertEquals("使用(2/9)", apply.getText().toString());
        activity.findViewById(R.id.check_view).performClick();
        assertEquals("使用(1/9)", apply.getText().toString());

        activity.findViewById(R.id.button_back).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        // getBooleanExtra defaults to true here, so the assertion passes only if back actually
        // sets the flag to false.
        assertFalse(result.getBooleanExtra("extra_result_apply", true));
        // The reduced selection is still handed back on back press, inside a bundle under the same
        // state key.
        ArrayList<Item> kept = result.getBundleExtra("extra_result_bundle").getParcelableArrayList("state_selection");
        assertEquals(1, kept.size());
    }

    @Test
    public void drawingOnTheImageIsSavedAndItsPathReturned() throws Exception {
        ImageHunter.init(new GlideHunterFactory());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putExtra("extra_raw_file_item", item("edit.jpg")).putExtra("extra_edit_options", 7);
        final ImageEditActivity activity = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        final GraffitiWall wall = activity.findViewById(R.id.graffiti_wall);
        // The bitmap is decoded off the test thread, so strokes are only possible once it is set.
        waitFor(() -> wall.getBitmap() != null);
        assertNotNull(wall.getBitmap());

        activity.findViewById(PistonResources.id.btn_edit_brush).performClick();
        EditImageView editView = activity.findViewById(PistonResources.id.edit_image_view);
        assertEquals(1, editView.getMode());
        long t = SystemClock.uptimeMillis();
        // The stroke runs from just inside the image's top-left corner to its centre, so it lands
        // on the image and not on the margin.
        android.graphics.Rect image = wall.getBounds();
        wall.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, image.left + 1, image.top + 1, 0));
        wall.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, image.centerX(), image.centerY(), 0));
        wall.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, image.centerX(), image.centerY(), 0));
        assertTrue(editView.canRedo());

        activity.findViewById(PistonResources.id.btn_edit_done).performClick();
        // Saving finishes asynchronously, so the test waits until a result intent exists.
        waitFor(() -> shadowOf(activity).getResultIntent() != null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("extra_edited_file_path");
        // Bounds-only decoding reads the size without allocating pixels, so a positive width means
        // the saved path holds a real image.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        assertTrue(bounds.outWidth > 0);
    }

    @Test
    public void cropWindowDraggedInCutsTheImage() throws Exception {
        ImageHunter.init(new GlideHunterFactory());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putExtra("extra_raw_file_item", item("crop.jpg")).putExtra("extra_edit_options", 1);
        ImageEditActivity activity = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        final GraffitiWall wall = activity.findViewById(R.id.graffiti_wall);
        waitFor(() -> wall.getBitmap() != null);
        int width = wall.getBitmap().getWidth();

        activity.findViewById(PistonResources.id.btn_crop).performClick();
        android.view.View overlay = activity.findViewById(R.id.crop_overlay);
        assertEquals(android.view.View.VISIBLE, overlay.getVisibility());
        // Edge coordinates are read only after the overlay is visible, when the crop window has
        // been placed.
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        // the left edge follows the finger; the right one stays, and the window never gets under its minimum width
        long t = SystemClock.uptimeMillis();
        // Pressing at the left edge's vertical midpoint grabs that edge, not a corner, so only the
        // left coordinate should move.
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left, top + Edge.getHeight() / 2, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, left + 60, top + Edge.getHeight() / 2, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, left + 60, top + Edge.getHeight() / 2, 0));
        assertEquals(left + 60, Edge.LEFT.getCoordinate(), 0.5f);
        assertEquals(top, Edge.TOP.getCoordinate(), 0.5f);
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, left + 60, top + Edge.getHeight() / 2, 0));
        // Dragging the left edge all the way to the right edge would leave no width, so it is
        // expected to stop at MIN_CROP_LENGTH.
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, Edge.RIGHT.getCoordinate(), top + Edge.getHeight() / 2, 0));
        assertEquals(Edge.MIN_CROP_LENGTH, Edge.getWidth(), 0.5f);

        activity.findViewById(PistonResources.id.btn_crop_done).performClick();
        // Confirming the crop replaces the wall's bitmap with a narrower one.
        assertTrue(wall.getBitmap().getWidth() < width);
    }
}
