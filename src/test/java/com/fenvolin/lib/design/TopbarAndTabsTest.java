/*
 * Robolectric tests for the top bar's progress bar, the pager indicator's drawn dots, the
 * centred-title bar and the default tab layout. Views are measured and laid out by hand with exact
 * sizes, so positions and pixels can be checked against fixed numbers.
 */
package com.fenvolin.lib.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvolin.lib.design.widget.PagerIndicator;
import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.fenvolin.lib.design.widget.appbar.TopbarCenterTitle;
import com.fenvolin.lib.design.widget.progress.TopbarProgressBar;
import com.fenvolin.lib.design.widget.tab.TabSlidingLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TopbarAndTabsTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void topbarShowsItsProgressBarAtTheBottom() {
        Topbar topbar = new Topbar(activity);
        activity.setContentView(topbar);
        // Progress is shown and set before layout, so the bar is already a child when the top bar
        // is laid out at 480 by 56.
        topbar.showProgress();
        topbar.setProgress(40);
        topbar.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(56, View.MeasureSpec.EXACTLY));
        topbar.layout(0, 0, 480, 56);

        TopbarProgressBar bar = null;
        // The bar is found by type among the children; if there were several, the last one would
        // win.
        for (int i = 0; i < topbar.getChildCount(); i++) {
            if (topbar.getChildAt(i) instanceof TopbarProgressBar) {
                bar = (TopbarProgressBar) topbar.getChildAt(i);
            }
        }
        assertEquals(40, bar.getProgress());
        // A bottom of 56 equals the top bar's height, so the bar sits on its bottom edge.
        assertEquals(56, bar.getBottom());

        // a page that starts loading as the last one finishes keeps its bar
        topbar.hideProgress();
        topbar.showProgress();
        // One second of looper time lets any delayed hide from hideProgress run; the bar must
        // still be visible because showProgress came after it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pagerIndicatorDrawsTheSelectedDotAtThePagerPosition() {
        PagerIndicator indicator = new PagerIndicator(activity, null);
        // Three pages at position 1 with no offset, so the second dot is the selected one.
        indicator.setPagerState(new PagerIndicator.PagerState() {
            public int getCount() { return 3; }
            public int getPosition() { return 1; }
            public float getOffset() { return 0; }
        });
        // An unspecified measure lets the indicator size itself from its dot size and the page
        // count.
        indicator.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        indicator.layout(0, 0, indicator.getMeasuredWidth(), indicator.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        int dot = indicator.getHeight(); // round dots, half a dot apart
        assertEquals(0xFFCCCCCC, bitmap.getPixel(dot / 2, dot / 2));
        // Dot i is centred at x = i·1.5·dot + dot/2. With dot 8 px, dot 0 is centred at 4 and dot
        // 1 at 16, so the first pixel reads the unselected colour and the second reads the
        // selected one.
        assertEquals(0xFFFF4444, bitmap.getPixel(dot * 3 / 2 + dot / 2, dot / 2));
    }

    @Test
    public void centerTitleMirrorsTheToolbarTitle() {
        // setTitle must be copied into the centred title view with id android.R.id.title.
        TopbarCenterTitle topbar = new TopbarCenterTitle(activity, null);
        topbar.setTitle("Live");
        assertEquals("Live", ((TextView) topbar.findViewById(android.R.id.title)).getText().toString());
    }

    @Test
    public void tabLayoutTakesItsDefaultStyle() {
        // With no attributes, the first child is the LinearLayout tab strip and animated scrolling
        // is on. Selecting tab 3 with no tabs adds none.
        TabSlidingLayout tabs = new TabSlidingLayout(activity, null);
        assertTrue(tabs.getChildAt(0) instanceof LinearLayout);
        assertTrue(tabs.isAnimateScroll());
        tabs.selectTab(3);
        assertEquals(0, ((LinearLayout) tabs.getChildAt(0)).getChildCount());
    }
}
