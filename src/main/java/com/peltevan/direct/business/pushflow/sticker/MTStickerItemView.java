/*
 * Shows one sticker as a frame that holds the bitmap, a selection border and two handle images
 * centered on its top-left and bottom-right corners; the parent editor moves, sizes and rotates
 * this whole frame. Handle visibility comes from two flags, selected and dragging, and the handles
 * appear only while selected and not dragging. Because the editor takes every touch, containsPoint
 * and hitHandle map parent coordinates through the inverse of this view's transform to hit-test
 * the body and handles in its own unrotated space.
 */
package com.peltevan.direct.business.pushflow.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One editable sticker. The whole sticker acts as the rotation/scale container; only image,
 * border and two small handles are children.
 */
public class MTStickerItemView extends FrameLayout {

    private final String stickerId;
    private final ImageView imageView;
    private final StickerBorderView borderView;
    private final ImageView deleteHandle;
    private final ImageView rotateHandle;
    /**
     * Handle side length in pixels, 44 dp; also the size of the handle touch squares before
     * isHandleHit trims them.
     */
    private final float handleSize;
    private boolean selected = false;
    private boolean dragging = false;

    /**
     * Children are added in drawing order: image, border, then the handles, so the handles draw
     * above the border.
     */
    public MTStickerItemView(Context context, String stickerId) {
        super(context);
        this.stickerId = stickerId;
        handleSize = 44f * context.getResources().getDisplayMetrics().density;

        // With child clipping off, the half of each handle that lies outside the sticker's bounds
        // is still drawn.
        setClipChildren(false);
        setClipToPadding(false);
        setWillNotDraw(false);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        borderView = new StickerBorderView(context);
        addView(borderView, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        deleteHandle = new ImageView(context);
        deleteHandle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        deleteHandle.setVisibility(INVISIBLE);
        addView(deleteHandle, new LayoutParams((int) handleSize, (int) handleSize));

        rotateHandle = new ImageView(context);
        rotateHandle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rotateHandle.setVisibility(INVISIBLE);
        addView(rotateHandle, new LayoutParams((int) handleSize, (int) handleSize));
    }

    /**
     * Handles are centered on the corners. With handleSize 132, the delete handle spans -66 to 66
     * and, for a 300x300 sticker, the rotate handle spans 234 to 366.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int size = (int) handleSize;
        int half = size / 2;

        imageView.layout(0, 0, width, height);
        borderView.layout(0, 0, width, height);
        deleteHandle.layout(-half, -half, -half + size, -half + size);
        rotateHandle.layout(width - half, height - half, width - half + size, height - half + size);
    }

    public void setBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setDeleteIcon(int resId) {
        deleteHandle.setImageResource(resId);
    }

    public void setRotateIcon(int resId) {
        rotateHandle.setImageResource(resId);
    }

    public String getStickerId() {
        return stickerId;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Repeated calls with the same value are ignored, so the editor can call this for every
     * sticker on every selection change.
     */
    @Override
    public void setSelected(boolean value) {
        if (selected == value) {
            return;
        }
        selected = value;
        updateHandles();
        borderView.setBorderVisible(value);
    }

    public boolean getDragging() {
        return dragging;
    }

    public void setDragging(boolean value) {
        if (dragging == value) {
            return;
        }
        dragging = value;
        updateHandles();
    }

    private void updateHandles() {
        boolean visible = selected && !dragging;
        deleteHandle.setVisibility(visible ? VISIBLE : INVISIBLE);
        rotateHandle.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public ImageView getDeleteHandle() {
        return deleteHandle;
    }

    public ImageView getRotateHandle() {
        return rotateHandle;
    }

    /**
     * getMatrix holds this view's rotation, scale and translation but not its layout position, so
     * left and top are subtracted before the inverse is applied. Returns null when the transform
     * cannot be inverted, for example at zero scale.
     */
    private float[] toLocalPoint(float parentX, float parentY) {
        Matrix inverse = new Matrix();
        if (!getMatrix().invert(inverse)) {
            return null;
        }
        float[] point = new float[]{parentX - getLeft(), parentY - getTop()};
        inverse.mapPoints(point);
        return point;
    }

    /**
     * Invisible or nearly transparent stickers never take a hit.
     */
    public boolean containsPoint(float parentX, float parentY) {
        if (getVisibility() != VISIBLE || getAlpha() < 0.01f) {
            return false;
        }
        float[] point = toLocalPoint(parentX, parentY);
        if (point == null) {
            return false;
        }
        return point[0] >= 0 && point[0] <= getWidth()
                && point[1] >= 0 && point[1] <= getHeight();
    }

    /** Returns the handle under the given parent point: delete top-left, rotate bottom-right. */
    public View hitHandle(float parentX, float parentY) {
        // Handles are only hit-tested while the sticker is selected and visible.
        if (!selected || getVisibility() != VISIBLE || getAlpha() < 0.01f) {
            return null;
        }
        float[] point = toLocalPoint(parentX, parentY);
        if (point == null) {
            return null;
        }
        float x = point[0];
        float y = point[1];

        View delete = null;
        View rotate = null;
        if (isHandleHit(deleteHandle, x, y)) {
            delete = deleteHandle;
        }
        if (isHandleHit(rotateHandle, x, y)) {
            rotate = rotateHandle;
        }
        // Both handles can match only on small stickers where the handle squares overlap; the one
        // whose center is nearer the touch wins.
        if (delete == null) {
            return rotate;
        }
        if (rotate == null) {
            return delete;
        }
        float deleteDistance = distance(deleteHandle.getLeft() + handleSize / 2f,
                deleteHandle.getTop() + handleSize / 2f, x, y);
        float rotateDistance = distance(rotateHandle.getLeft() + handleSize / 2f,
                rotateHandle.getTop() + handleSize / 2f, x, y);
        return deleteDistance < rotateDistance ? delete : rotate;
    }

    /**
     * Trims a handle's touch square to the outer third of the sticker on each axis, so on small
     * stickers the handle does not cover the body. Example: width 90 and handleSize 132 give a
     * delete square from -66 to 66, cut to -66 to 30.
     */
    private boolean isHandleHit(View handle, float x, float y) {
        if (handle.getVisibility() != VISIBLE) {
            return false;
        }
        int width = getWidth();
        int height = getHeight();
        int half = (int) handleSize / 2;
        // The handle's side is worked out from its center against the sticker's middle, so the
        // same code serves both corners.
        boolean left = handle.getLeft() + half <= width / 2f;
        boolean top = handle.getTop() + half <= height / 2f;
        int cellWidth = width / 3;
        int cellHeight = height / 3;

        int cellLeft = handle.getLeft();
        int cellRight = handle.getRight();
        int cellTop = handle.getTop();
        int cellBottom = handle.getBottom();
        if (left) {
            cellRight = Math.min(cellRight, cellWidth);
        } else {
            cellLeft = Math.max(cellLeft, width - cellWidth);
        }
        if (top) {
            cellBottom = Math.min(cellBottom, cellHeight);
        } else {
            cellTop = Math.max(cellTop, height - cellHeight);
        }
        return x >= cellLeft && x <= cellRight && y >= cellTop && y <= cellBottom;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Draws a thin rectangle around the sticker while it is selected.
     */
    private static class StickerBorderView extends View {

        private final Paint borderPaint;
        private boolean borderVisible = false;

        StickerBorderView(Context context) {
            super(context);
            setWillNotDraw(false);
            setClickable(false);
            setFocusable(false);
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(0xE6FFFFFF);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        }

        void setBorderVisible(boolean visible) {
            borderVisible = visible;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (!borderVisible) {
                return;
            }
            // Insetting by half the stroke keeps the whole line inside the view's bounds.
            float stroke = borderPaint.getStrokeWidth();
            float inset = stroke / 2f;
            canvas.drawRect(new RectF(inset, inset, getWidth() - inset, getHeight() - inset), borderPaint);
        }
    }
}
