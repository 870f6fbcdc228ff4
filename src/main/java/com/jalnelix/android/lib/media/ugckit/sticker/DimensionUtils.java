/*
 * Converts dp to pixels with the system display density, rounding; 10 dp at density 1.5 gives 15.
 */
package com.jalnelix.android.lib.media.ugckit.sticker;

import android.content.res.Resources;

public class DimensionUtils {

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
