/*
 * Wraps the platform NumberPicker with short setters that forward to it, and with a change
 * callback typed to this subclass. Range changes go through setDisplayedRange so the displayed
 * labels and the bounds are swapped in a consistent order.
 */
package com.fenvolin.weishop.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * Number wheel of the date picker, on the platform NumberPicker: a range, a current value and a
 * listener that receives this picker.
 */
public class NumberPicker extends android.widget.NumberPicker {
    /**
     * Pads to two digits under a fixed US locale so the digits stay ASCII. For example 7 becomes
     * "07" and 12 stays "12"; longer values are not cut.
     */
    public static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.US, "%02d", value);
        }
    };

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldValue, int newValue);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangeListener(final OnValueChangeListener listener) {
        // A null listener clears the platform callback rather than wrapping null, which would
        // throw on the first change.
        setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }

    public void setUpdateInterval(long interval) {
        setOnLongPressUpdateInterval(interval);
    }

    public void setRange(int start, int end) {
        setDisplayedRange(start, end, null);
    }

    public void setDisplayedRange(int start, int end, String[] displayedValues) {
        // Old labels are cleared first, because the platform picker indexes its label array by
        // value minus min and an old, shorter array can be read past its end. The new array needs
        // at least end - start + 1 entries; null shows plain numbers.
        setDisplayedValues(null);
        setMinValue(start);
        setMaxValue(end);
        setDisplayedValues(displayedValues);
    }

    public void setCurrent(int current) {
        setValue(current);
    }
}
