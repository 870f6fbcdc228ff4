/*
 * Both values come from the display metrics of the context's resources. Density turns dp into
 * pixels, and widthPixels is the screen width in pixels.
 */
package com.jalnelix.android.lib.media.base.util;

import android.content.Context;

public class ScreenUtils {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
