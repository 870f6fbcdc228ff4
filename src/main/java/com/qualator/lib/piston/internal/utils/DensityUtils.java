/*
 * Converts dp to pixels by screen density: at density 2.0, 8 dp gives 16 px.
 */
package com.qualator.lib.piston.internal.utils;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DensityUtils {
    public static float dipToPx(DisplayMetrics metrics, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
    }
}
