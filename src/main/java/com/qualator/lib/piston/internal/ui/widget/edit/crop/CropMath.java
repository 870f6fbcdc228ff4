/*
 * Converts between the width and height of a crop window for a width-to-height ratio. Example:
 * ratio 16:9 (about 1.778) with top 0 and bottom 90 gives width 160.
 */
package com.qualator.lib.piston.internal.ui.widget.edit.crop;

import android.graphics.Rect;

public class CropMath {
    public static float getAspectRatio(Rect rect) {
        // The cast to float comes before the division, so 3 by 2 gives 1.5, not 1.
        return (float) rect.width() / rect.height();
    }

    public static float calculateWidth(float top, float bottom, float aspectRatio) {
        return (bottom - top) * aspectRatio;
    }

    public static float calculateHeight(float left, float right, float aspectRatio) {
        return (right - left) / aspectRatio;
    }
}
