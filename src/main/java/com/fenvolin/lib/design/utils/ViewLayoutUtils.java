/*
 * Static helpers that turn a view's left and right bounds and padding into start and end edges by
 * layout direction, so callers can measure the same way in LTR and RTL. Every helper except isRtl
 * returns 0 for a null view.
 */
package com.fenvolin.lib.design.utils;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MarginLayoutParamsCompat;
import androidx.core.view.ViewCompat;

public class ViewLayoutUtils {

    /**
     * In RTL the start edge is the right bound moved inward by start padding: right 300 with
     * padding 16 gives 284 when pad is set, and 300 when it isn't.
     */
    public static int getStartEdge(View view, boolean pad) {
        if (view == null)
            return 0;
        if (isRtl(view)) {
            return pad ? (view.getRight() - getPaddingStart(view)) : view.getRight();
        } else {
            return pad ? (view.getLeft() + getPaddingStart(view)) : view.getLeft();
        }
    }

    /**
     * Mirrors getStartEdge: in RTL the end edge is the left bound plus end padding, and in LTR it
     * is the right bound minus end padding.
     */
    public static int getEndEdge(View view, boolean pad) {
        if (view == null)
            return 0;
        if (isRtl(view)) {
            return pad ? (view.getLeft() + getPaddingEnd(view)) : view.getLeft();
        } else {
            return pad ? (view.getRight() - getPaddingEnd(view)) :view.getRight();
        }
    }

    public static int getPaddingStart(View view) {
        return view == null ? 0 : ViewCompat.getPaddingStart(view);
    }

    public static int getPaddingEnd(View view) {
        return view == null ? 0 : ViewCompat.getPaddingEnd(view);
    }

    public static int getMarginEnd(View view) {
        return view == null ? 0 : MarginLayoutParamsCompat.getMarginEnd((ViewGroup.MarginLayoutParams) view.getLayoutParams());
    }

    public static boolean isRtl(View view) {
        return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

}
