/*
 * Robolectric tests for the cell, badge and divider widgets. Each widget is built from an
 * attribute set made in code, or from no attributes at all. The tests check the resulting child
 * views, text sizes, click handling, invalidation and drawn pixels.
 */
package com.fenvolin.lib.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvolin.lib.design.widget.BadgeView;
import com.fenvolin.lib.design.widget.CellCheckboxView;
import com.fenvolin.lib.design.widget.CellTextView;
import com.fenvolin.lib.design.widget.CellView;
import com.fenvolin.lib.design.widget.Divider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class CellsTest {
    /**
     * JUnit makes a new test instance for each test, so every test gets its own set-up activity.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void cellShowsTitleAndSubtitleFromItsAttributes() {
        // Attributes are built in code as if they had been inflated from XML, so the constructor's
        // attribute reading is exercised.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cell_title, "Shop")
                .addAttribute(R.attr.cell_subtitle, "Open")
                .build();
        CellView cell = new CellView(activity, attrs);
        TextView primary = cell.findViewById(R.id.primary);
        TextView secondary = cell.findViewById(R.id.secondary);
        assertEquals("Shop", primary.getText().toString());
        assertEquals("Open", secondary.getText().toString());
        assertEquals(View.VISIBLE, secondary.getVisibility());

        // A null subtitle must hide the secondary line instead of leaving an empty, visible view.
        cell.setSubtitle(null);
        assertEquals(View.GONE, secondary.getVisibility());
    }

    @Test
    public void cellTitleKeepsTheSizeOfItsTextAppearance() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cell_primaryTextAppearance, "@android:style/TextAppearance.Large")
                .build();
        TextView expected = new TextView(activity);
        // Reference size: a plain TextView given the same appearance. The cell's primary text must
        // match it within 0.01 px, so the cell must not override the appearance's size.
        expected.setTextAppearance(activity, android.R.style.TextAppearance_Large);
        TextView primary = new CellView(activity, attrs).findViewById(R.id.primary);
        assertEquals(expected.getTextSize(), primary.getTextSize(), 0.01f);
    }

    @Test
    public void checkboxCellTogglesOnClickUnlessAListenerTakesIt() {
        // Passing null attributes gives the default state, which starts unchecked.
        CellCheckboxView cell = new CellCheckboxView(activity, null);
        assertFalse(cell.isChecked());
        cell.performClick();
        assertTrue(cell.isChecked());

        // Once an outside listener is set, the click goes to it, and the checked state stays true
        // instead of toggling back.
        cell.setOnClickListener(v -> { });
        cell.performClick();
        assertTrue(cell.isChecked());
    }

    @Test
    public void textCellPutsItsTextBeforeTheArrow() {
        CellTextView cell = new CellTextView(activity);
        cell.setText("12:00");
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        cell.findViewsWithText(found, "12:00", View.FIND_VIEWS_WITH_TEXT);
        // The text view is found by its text, and its child index must be exactly one less than
        // the arrow's: for example, an arrow at index 2 means the text sits at index 1.
        assertEquals(cell.indexOfChild(cell.findViewById(R.id.arrow)) - 1, cell.indexOfChild(found.get(0)));
    }

    @Test
    public void badgeRedrawsWhenItsTextChangesAtTheSameSize() {
        BadgeView badge = new BadgeView(activity, null);
        activity.setContentView(badge);
        badge.setText("1");
        // The flag is cleared after the first text, so the assertion sees only the change from "1"
        // to "2", two strings of the same width.
        Shadows.shadowOf(badge).clearWasInvalidated();
        badge.setText("2");
        assertTrue(Shadows.shadowOf(badge).wasInvalidated());
    }

    /**
     * Native graphics mode makes drawing into the bitmap produce real pixels that can be read
     * back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dashedDividerDrawsItsWholeThickness() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.thickness, "4px")
                .addAttribute(R.attr.dashed, "true")
                .build();
        Divider divider = new Divider(activity, attrs);
        // The layout uses the measured height. The bitmap is 4 px tall, matching the thickness, so
        // non-transparent pixels in both row 0 and row 3 show that the dashes fill the whole 4 px.
        divider.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        divider.layout(0, 0, 40, divider.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(40, 4, Bitmap.Config.ARGB_8888);
        divider.draw(new Canvas(bitmap));
        assertTrue(bitmap.getPixel(1, 0) != 0);
        assertTrue(bitmap.getPixel(1, 3) != 0);
    }
}
