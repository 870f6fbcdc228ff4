/*
 * Stand-in for the wheel view of the picker library (Android-PickerView) that the design library
 * carries repackaged; no registry serves it. Only the members the time picker calls.
 */
package com.fenvolin.lib.design.widget.picker.lib;

import android.content.Context;
import android.view.View;

public class WheelView extends View {
    public enum DividerType {
        FILL
    }

    private int currentItem;

    public WheelView(Context context) {
        super(context);
    }

    public int getCurrentItem() {
        return currentItem;
    }
}
