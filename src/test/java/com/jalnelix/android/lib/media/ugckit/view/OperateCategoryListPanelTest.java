/*
 * Tests the editing toolbar panel. It checks that the filter button is visible and the template
 * button hidden by default, that clicks reach the matching listeners, that an intercept listener
 * returning true swallows a click, and that the crop button reaches its listener once shown.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.jalnelix.android.lib.media.ugckit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OperateCategoryListPanelTest {

    @Test
    public void toolbarReportsTheChosenToolUnlessTheInterceptorTakesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OperateCategoryListPanel panel = new OperateCategoryListPanel(activity, null);
        List<String> clicks = new ArrayList<>();
        panel.setFilterListener(v -> clicks.add("filter"));
        panel.setMusicListener(v -> clicks.add("music"));

        assertEquals(View.VISIBLE, panel.findViewById(R.id.material_category_list_filter).getVisibility());
        // The template button starts GONE.
        assertEquals(View.GONE, panel.findViewById(R.id.material_category_list_template).getVisibility());
        panel.findViewById(R.id.material_category_list_filter).performClick();
        panel.findViewById(R.id.material_category_list_music).performClick();
        // From here the interceptor returns true for every view, so the next filter click is not
        // added to clicks.
        panel.setInterceptListener(v -> true);
        panel.findViewById(R.id.material_category_list_filter).performClick();

        assertEquals(List.of("filter", "music"), clicks);
    }

    @Test
    public void cropButtonReachesTheCropListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OperateCategoryListPanel panel = new OperateCategoryListPanel(activity, null);
        List<String> clicks = new ArrayList<>();
        // Crop is made visible before its listener is set and before it is clicked.
        panel.setCropVisible(true);
        panel.setCropListener(v -> clicks.add("crop"));

        panel.findViewById(R.id.material_category_list_crop_viedeo).performClick();

        assertEquals(List.of("crop"), clicks);
    }
}
