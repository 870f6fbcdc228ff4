package com.jalnelix.android.lib.media.ugckit.view;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Scrolls a list so the target item ends centred (centre) or just in view, at a speed set in
 * milliseconds per inch or as a factor dividing the default time.
 */
public class PositionSmoothScroller extends LinearSmoothScroller {
    private final boolean centre;
    private float millisPerInch = 100f;

    public PositionSmoothScroller(Context context, boolean centre) {
        super(context);
        this.centre = centre;
    }

    public void setMillisPerInch(float millisPerInch) {
        this.millisPerInch = millisPerInch;
    }

    public void setSpeedFactor(float factor) {
        this.millisPerInch = 100f / factor;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return millisPerInch / displayMetrics.densityDpi;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        if (!centre) {
            return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
        }
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }
}
