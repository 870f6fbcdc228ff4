/*
 * Robolectric tests that the time picker inflates its indicator lines and content view, and that
 * the wheel time formatter writes the first selectable time of a range limited to a single year.
 */
package com.fenvolin.lib.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvolin.lib.design.widget.picker.view.DoubleLine;
import com.fenvolin.lib.design.widget.picker.lib.WheelView;
import com.fenvolin.lib.design.widget.picker.view.TimePickerView;
import com.fenvolin.lib.design.widget.picker.view.WheelTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimePickerTest {
    @Test
    public void timePickerHoldsItsIndicatorLinesAndContent() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TimePickerView picker = new TimePickerView(activity, null);
        assertTrue(picker.findViewById(R.id.doubleLine) instanceof DoubleLine);
        assertTrue(picker.findViewById(R.id.timePickerContent) != null);
    }

    @Test
    public void formatterWritesTheFirstSelectableTimeOfARangeInOneYear() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WheelView wheel = new WheelView(activity);
        // The same wheel fills all six wheel slots, the years run from 2020 to 2020, and the range
        // starts at month 3, day 5. The expected text shows that fields are not zero-padded:
        // "2020-3-5 0:0:0".
        WheelTimeFormatter formatter = new WheelTimeFormatter(wheel, wheel, wheel, wheel, wheel, wheel, 2020, 2020, 3, 5);
        assertEquals("2020-3-5 0:0:0", formatter.formatSelectedTime());
    }
}
