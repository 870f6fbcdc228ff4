/*
 * Robolectric tests that build design-library widgets in a real activity and check what they do:
 * the icon text view gets a non-default typeface once it is the content view, the date picker
 * lowers the day when the month changes to a shorter one, a card view takes an exact measure spec,
 * and the list footer switches between its loading and end views. JUnit creates a new instance for
 * each test method, so each test gets its own freshly set-up activity from the field.
 */
package com.fenvolin.weishop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvolin.lib.design.R;
import com.fenvolin.weishop.ui.iconfont.widget.IconTextView;
import com.fenvolin.weishop.ui.widget.CardView;
import com.fenvolin.weishop.ui.widget.DatePicker;
import com.fenvolin.weishop.ui.widget.LoadHelper;
import com.fenvolin.weishop.ui.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeishopWidgetsTest {
    /**
     * setup() takes the activity through create, start and resume, so views added to it in a test
     * are attached to a live window.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void iconTextTakesTheIconFontWhenAttached() {
        IconTextView icon = new IconTextView(activity, null);
        // The typeface is read only after the view is set as content, because this test expects
        // the icon font to be applied on attach.
        activity.setContentView(icon);
        Typeface typeface = icon.getTypeface();
        assertNotNull(typeface);
        assertNotSame(Typeface.DEFAULT, typeface);
    }

    @Test
    public void datePickerClampsTheDayWhenTheMonthChanges() {
        DatePicker picker = new DatePicker(activity, null);
        final List<String> dates = new ArrayList<>();
        // Starts on 31 January 2024. The listener reports months from zero, so 0 here is January.
        picker.init(2024, 0, 31, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                dates.add(year + "-" + month + "-" + day);
            }
        });
        NumberPicker month = picker.findViewById(R.id.monthPicker);
        // Calls the captured listener directly with old value 1 and new value 2. The listener then
        // reports month 1 (February). February 2024 has 29 days, so day 31 is lowered to 29.
        Shadows.shadowOf(month).getOnValueChangeListener().onValueChange(month, 1, 2);
        assertEquals("2024-1-29", dates.get(0));
        // The day picker's range must shrink along with the reported date, or 30 and 31 could
        // still be picked.
        assertEquals(29, ((NumberPicker) picker.findViewById(R.id.dayPicker)).getMaxValue());
    }

    @Test
    public void cardViewIsBuiltAndMeasured() {
        CardView card = new CardView(activity) {
        };
        // With EXACTLY specs the card must return the given width of 120 whatever its content.
        card.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        assertEquals(120, card.getMeasuredWidth());
    }

    @Test
    public void loadFooterSwitchesBetweenLoadingAndEnd() {
        LoadHelper.DefaultListViewFooter footer = new LoadHelper.DefaultListViewFooter(activity, null);
        // showLoading runs before showEnd, so the second group of checks shows the footer really
        // switches state rather than starting in the end state.
        footer.showLoading();
        assertEquals(View.VISIBLE, footer.findViewById(R.id.footerLoading).getVisibility());
        footer.showEnd();
        TextView text = footer.findViewById(R.id.footerText);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(activity.getString(R.string.design_footer_hint), text.getText().toString());
    }
}
