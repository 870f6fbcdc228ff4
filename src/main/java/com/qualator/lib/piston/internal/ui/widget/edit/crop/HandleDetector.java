/*
 * Turns a touch into the crop grip it hits, or null, using the window edges and a touch radius.
 * getOffset then gives the gap between the touch and the point that grip moves. A caller can add
 * that gap to later touch positions so the grip keeps its distance from the finger.
 */
package com.qualator.lib.piston.internal.ui.widget.edit.crop;

import android.util.Pair;

/**
 * Finds the grip under a touch: corners first, then sides, then the inside of the window.
 */
public class HandleDetector {

    public static Handle getPressedHandle(float x, float y, float left, float top, float right, float bottom, float radius) {
        // Corners are circles of the given radius around each corner point, tried in this order.
        // When the window is smaller than twice the radius, the earlier corner wins.
        if (near(x, y, left, top, radius)) return Handle.TOP_LEFT;
        if (near(x, y, right, top, radius)) return Handle.TOP_RIGHT;
        if (near(x, y, left, bottom, radius)) return Handle.BOTTOM_LEFT;
        if (near(x, y, right, bottom, radius)) return Handle.BOTTOM_RIGHT;
        // Strictly inside on each axis. A touch exactly on a line counts for a side only through
        // the radius tests below.
        boolean inX = x > left && x < right;
        boolean inY = y > top && y < bottom;
        // Sides are bands of the radius on either side of the line, limited to the window's span
        // along it. Example: top 100, radius 20 and a touch at y 85 between left and right give
        // TOP.
        if (inX && Math.abs(y - top) <= radius) return Handle.TOP;
        if (inX && Math.abs(y - bottom) <= radius) return Handle.BOTTOM;
        if (inY && Math.abs(x - left) <= radius) return Handle.LEFT;
        if (inY && Math.abs(x - right) <= radius) return Handle.RIGHT;
        // Null when the touch lies outside the window and beyond every grip.
        return inX && inY ? Handle.CENTER : null;
    }

    /**
     * How far the touch lies from the point the grip moves, so the grip doesn't jump under the finger.
     */
    public static Pair<Float, Float> getOffset(Handle handle, float x, float y, float left, float top, float right, float bottom) {
        float targetX = x;
        float targetY = y;
        switch (handle) {
            case TOP_LEFT: targetX = left; targetY = top; break;
            case TOP_RIGHT: targetX = right; targetY = top; break;
            case BOTTOM_LEFT: targetX = left; targetY = bottom; break;
            case BOTTOM_RIGHT: targetX = right; targetY = bottom; break;
            case LEFT: targetX = left; break;
            case RIGHT: targetX = right; break;
            case TOP: targetY = top; break;
            case BOTTOM: targetY = bottom; break;
            // CENTER aims at the middle of the window.
            default: targetX = (left + right) / 2; targetY = (top + bottom) / 2; break;
        }
        // Side grips leave the other axis at the touch itself, so its offset is 0. Example: LEFT
        // at 50 and a touch at x 58 give (-8, 0).
        return new Pair<>(targetX - x, targetY - y);
    }

    private static boolean near(float x, float y, float px, float py, float radius) {
        return Math.hypot(x - px, y - py) <= radius;
    }
}
