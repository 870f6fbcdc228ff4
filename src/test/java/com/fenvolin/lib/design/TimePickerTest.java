package com.fenvolin.lib.design;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvolin.lib.design.widget.picker.view.DoubleLine;
import com.fenvolin.lib.design.widget.picker.view.TimePickerView;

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
}
