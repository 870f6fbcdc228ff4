/*
 * Gives the fixed sizes and fresh Paint objects that a crop overlay draws with. Each call returns
 * a new Paint, so a caller may change one without touching the others.
 */
package com.qualator.lib.piston.internal.ui.widget.edit.crop;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Sizes and paints of the crop window: a white border and corners, thin guidelines, a dark overlay outside.
 */
public class CropDefaults {
    /**
     * Plain pixels, not scaled by density, unlike the border and corner stroke widths.
     */
    public static float getCornerSize() {
        return 20f;
    }

    public static float getCornerThickness() {
        return 5f;
    }

    public static Paint newBorderPaint(DisplayMetrics metrics) {
        return stroke(Color.WHITE, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics));
    }

    public static Paint newGuidelinePaint() {
        // One pixel wide on every screen, whatever the density.
        return stroke(Color.argb(0xAA, 0xFF, 0xFF, 0xFF), 1);
    }

    public static Paint newOverlayPaint() {
        Paint paint = new Paint();
        // Uses the default Paint fill style, in black at 0xB0 of 255 alpha, about 69% opaque.
        paint.setColor(Color.argb(0xB0, 0, 0, 0));
        return paint;
    }

    public static Paint newCornerPaint(DisplayMetrics metrics) {
        return stroke(Color.WHITE, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, metrics));
    }

    private static Paint stroke(int color, float width) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(width);
        // Stroke style, so rectangles and lines draw as outlines only.
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        return paint;
    }
}
