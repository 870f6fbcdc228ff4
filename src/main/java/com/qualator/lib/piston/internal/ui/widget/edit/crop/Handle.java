/*
 * Moves the shared Edge coordinates as a touch point moves. The handle picks which edges follow x
 * and which follow y. adjust then keeps each edge within the image bounds and the minimum distance
 * from the opposite edge, and the ratio overload recomputes one dimension from the other. All
 * state lives in the Edge enum, so all four coordinates must be set before the first call, and
 * every handle acts on the same single crop window.
 */
package com.qualator.lib.piston.internal.ui.widget.edit.crop;

import android.graphics.Rect;

/**
 * A grip of the crop window: a corner moves two edges, a side one edge, the centre the whole window.
 * Edges stay inside the image bounds, snap to them within the snap radius, and keep the minimum size.
 */
public enum Handle {
    TOP_LEFT(Edge.LEFT, Edge.TOP),
    TOP_RIGHT(Edge.RIGHT, Edge.TOP),
    BOTTOM_LEFT(Edge.LEFT, Edge.BOTTOM),
    BOTTOM_RIGHT(Edge.RIGHT, Edge.BOTTOM),
    LEFT(Edge.LEFT, null),
    TOP(null, Edge.TOP),
    RIGHT(Edge.RIGHT, null),
    BOTTOM(null, Edge.BOTTOM),
    CENTER(null, null);

    /**
     * LEFT, RIGHT or null: the edge driven by the x coordinate.
     */
    private final Edge horizontalEdge;
    /**
     * TOP, BOTTOM or null: the edge driven by the y coordinate.
     */
    private final Edge verticalEdge;

    Handle(Edge horizontalEdge, Edge verticalEdge) {
        this.horizontalEdge = horizontalEdge;
        this.verticalEdge = verticalEdge;
    }

    public void updateCropWindow(float x, float y, Rect bounds, float snapRadius) {
        if (this == CENTER) {
            // dx is the distance from the window centre to the touch, so the centre moves onto the
            // touch point.
            float dx = x - (Edge.LEFT.getCoordinate() + Edge.RIGHT.getCoordinate()) / 2;
            float dy = y - (Edge.TOP.getCoordinate() + Edge.BOTTOM.getCoordinate()) / 2;
            // Clamps dx so neither side leaves the bounds, and the window size never changes.
            // Example: left 10, right 110 and bounds 0..200 allow dx from -10 to 90.
            dx = Math.max(bounds.left - Edge.LEFT.getCoordinate(), Math.min(bounds.right - Edge.RIGHT.getCoordinate(), dx));
            dy = Math.max(bounds.top - Edge.TOP.getCoordinate(), Math.min(bounds.bottom - Edge.BOTTOM.getCoordinate(), dy));
            Edge.LEFT.offset(dx);
            Edge.RIGHT.offset(dx);
            Edge.TOP.offset(dy);
            Edge.BOTTOM.offset(dy);
            return;
        }
        if (horizontalEdge != null) {
            // Each adjust reads only the opposite edge on its own axis, so setting x before y does
            // not change the result.
            horizontalEdge.setCoordinate(adjust(horizontalEdge, x, bounds, snapRadius));
        }
        if (verticalEdge != null) {
            verticalEdge.setCoordinate(adjust(verticalEdge, y, bounds, snapRadius));
        }
    }

    /**
     * As above, then the other dimension follows so that width / height stays the aspect ratio.
     */
    public void updateCropWindow(float x, float y, float aspectRatio, Rect bounds, float snapRadius) {
        updateCropWindow(x, y, bounds, snapRadius);
        if (this == CENTER) {
            return;
        }
        if (horizontalEdge != null) {
            // When a horizontal edge was dragged, the height follows. A corner moves its own
            // vertical edge, and a LEFT or RIGHT side grip moves BOTTOM.
            Edge follower = verticalEdge != null ? verticalEdge : Edge.BOTTOM;
            float height = CropMath.calculateHeight(Edge.LEFT.getCoordinate(), Edge.RIGHT.getCoordinate(), aspectRatio);
            // A TOP follower is placed above BOTTOM, and any other follower below TOP. Example:
            // left 0, right 200 and ratio 2 give height 100, so with TOP at 50, BOTTOM becomes
            // 150.
            follower.setCoordinate(follower == Edge.TOP ? Edge.BOTTOM.getCoordinate() - height : Edge.TOP.getCoordinate() + height);
        } else {
            float width = CropMath.calculateWidth(Edge.TOP.getCoordinate(), Edge.BOTTOM.getCoordinate(), aspectRatio);
            // TOP and BOTTOM side grips drive the width instead, always by moving RIGHT away from
            // LEFT.
            Edge.RIGHT.setCoordinate(Edge.LEFT.getCoordinate() + width);
        }
    }

    private static float adjust(Edge edge, float value, Rect bounds, float snapRadius) {
        switch (edge) {
            case LEFT:
                // Snap: a left edge within snapRadius of the bound, or past it (the difference is
                // then negative), jumps to bounds.left. Example: bound 0, radius 10, x 7 gives 0.
                value = value - bounds.left < snapRadius ? bounds.left : value;
                // Then clamps between the bound and RIGHT minus MIN_CROP_LENGTH, so the window
                // stays at least 100 wide. Example: RIGHT at 150 caps LEFT at 50.
                return Math.max(bounds.left, Math.min(value, Edge.RIGHT.getCoordinate() - Edge.MIN_CROP_LENGTH));
            case RIGHT:
                value = bounds.right - value < snapRadius ? bounds.right : value;
                return Math.min(bounds.right, Math.max(value, Edge.LEFT.getCoordinate() + Edge.MIN_CROP_LENGTH));
            case TOP:
                value = value - bounds.top < snapRadius ? bounds.top : value;
                return Math.max(bounds.top, Math.min(value, Edge.BOTTOM.getCoordinate() - Edge.MIN_CROP_LENGTH));
            // Covers BOTTOM, the only edge left.
            default:
                value = bounds.bottom - value < snapRadius ? bounds.bottom : value;
                return Math.min(bounds.bottom, Math.max(value, Edge.TOP.getCoordinate() + Edge.MIN_CROP_LENGTH));
        }
    }
}
