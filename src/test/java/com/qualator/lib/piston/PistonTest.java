/*
 * Tests the Piston preview pager and the ImagePicker flow. The preview's indicator must follow the
 * pager. The picker must launch ImageGridActivity for a result, and obtainResult must turn picked
 * items into paths of compressed images no wider than the limit. Picks with the same file name
 * from different folders must give separate outputs. The image helper writes square JPEGs into the
 * cache dir.
 */
package com.qualator.lib.piston;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalnelix.imagechooser.imageChooser.bean.ImageItem;
import com.jalnelix.imagechooser.imageChooser.ui.ImageGridActivity;
import com.qualator.lib.imagehunter.ImageHunter;
import com.qualator.lib.imagehunter.glidehunter.GlideHunterFactory;
import com.qualator.lib.piston.ui.PistonPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PistonTest {

    /**
     * Writes a width × width JPEG; it does not create parent folders, so callers must create them
     * first.
     */
    private static File image(String name, int width) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void previewShowsThePagesAndFollowsTheSwipe() throws Exception {
        ImageHunter.init(new GlideHunterFactory());
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            paths.add(image("p" + i + ".jpg", 8).getAbsolutePath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PistonPreviewActivity.class)
                .putStringArrayListExtra("extra_path_list", paths).putExtra("extra_current_item", 1);
        PistonPreviewActivity activity = Robolectric.buildActivity(PistonPreviewActivity.class, intent).setup().get();

        TextView indicator = activity.findViewById(PistonResources.Id.indicator);
        ViewPager pager = activity.findViewById(PistonResources.Id.pager);
        assertEquals("2/3", indicator.getText().toString());
        assertEquals(1, pager.getCurrentItem());
        // The page change listener is expected to fire inside setCurrentItem, so the indicator is
        // checked without idling the looper.
        pager.setCurrentItem(2);
        assertEquals("3/3", indicator.getText().toString());
    }

    @Test
    public void pickerOpensTheGridAndHandsBackCompressedPaths() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImagePicker.from(activity).single().showCamera(true).compress(true).maxSize(16, -1).start(7);

        // The picker starts its screen for a result; the grid is then built from that same intent
        // to check it opens.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), started.getComponent().getClassName());
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, started).setup().get();
        ((ViewGroup) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());

        // obtainResult gets a hand-built item list rather than the grid's result, so compression
        // is checked on a known 64-px image.
        ImageItem item = new ImageItem();
        item.path = image("big.jpg", 64).getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        ArrayList<String> result = ImagePicker.obtainResult(new Intent().putExtra("extra_result_items", items));

        assertEquals(1, result.size());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result.get(0), bounds);
        // The 64-px source is expected to come out at most 16 px wide, the limit passed to
        // maxSize; the path is the failure message.
        assertTrue(result.get(0), bounds.outWidth > 0 && bounds.outWidth <= 16);
    }

    @Test
    public void picksOfTheSameNameFromTwoFoldersStayApart() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImagePicker.from(activity).compress(true).maxSize(16, -1).start(7);
        ArrayList<ImageItem> items = new ArrayList<>();
        for (String folder : new String[]{"camera", "download"}) {
            // Both folders must exist before image writes into them.
            new File(RuntimeEnvironment.getApplication().getCacheDir(), folder).mkdirs();
            ImageItem item = new ImageItem();
            item.path = image(folder + "/same.jpg", 64).getAbsolutePath();
            items.add(item);
        }
        ArrayList<String> result = ImagePicker.obtainResult(new Intent().putExtra("extra_result_items", items));

        assertEquals(2, result.size());
        // The two picks share a file name, so their outputs must have different paths; otherwise
        // one compressed file would overwrite the other.
        assertNotEquals(result.get(0), result.get(1));
    }
}
