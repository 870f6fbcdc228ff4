/*
 * Turns dp into pixels, rounding by adding 0.5 before the cast: 10 dp at density 2.625 gives 26.
 */
package com.jalnelix.android.lib.media.base.util;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * ScreenUtils.getDensity(context) + 0.5f);
    }
}
