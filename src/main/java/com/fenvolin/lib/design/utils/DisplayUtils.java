/*
 * Converts between dp and pixels for the design widgets.
 */
package com.fenvolin.lib.design.utils;

import android.content.Context;

import com.fenvolin.wdutils.UiUtils;

/**
 * dp and px conversions of the design widgets.
 */
public class DisplayUtils {
    public static int dpToPx(Context context, float dp) {
        return UiUtils.dpToPx(context, dp);
    }

    public static int pxToDp(Context context, float px) {
        // Divides by the screen density and rounds, so 31 px at density 3.0 gives 10.33, which
        // becomes 10 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
