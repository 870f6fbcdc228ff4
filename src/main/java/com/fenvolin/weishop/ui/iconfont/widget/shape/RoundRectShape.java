/*
 * Draws a filled square in the top-left of the attrs bounds, with rounded corners when radius is
 * above 0, and an optional outline. When corners are rounded it then clips the canvas to the area
 * inside the outline, and the clip stays for whatever is drawn next. With radius 0 no clip is
 * applied.
 */
package com.fenvolin.weishop.ui.iconfont.widget.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class RoundRectShape extends Shape {

    private final Paint fillPaint;
    private final Paint strokePaint;

    public RoundRectShape() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        final int width = attrs.width;
        final int height = attrs.height;
        fillPaint.setColor(attrs.fillColor);

        // The shorter side wins and the square is anchored at 0,0, as in the circle shape.
        int rectSize = (width > height ? height : width);
        RectF rect = new RectF(0, 0, rectSize, rectSize);
        canvas.drawRoundRect(rect, attrs.radius, attrs.radius, fillPaint);

        if (attrs.strokeWidth > 0) {
            strokePaint.setStrokeWidth(attrs.strokeWidth);
            strokePaint.setColor(attrs.strokeColor);
            RectF strokeRect = new RectF(rect);
            strokeRect.inset(attrs.strokeWidth / 2, attrs.strokeWidth / 2);
            if (attrs.radius > 0) {
                // The ring follows the midline of the stroke, so its corner radius shrinks by half
                // the stroke: radius 10 with stroke 4 gives 8. The abs keeps it non-negative when
                // radius is under half the stroke, e.g. radius 1 gives 1.
                final float borderRadius = Math.abs(attrs.radius - attrs.strokeWidth / 2);
                canvas.drawRoundRect(strokeRect, borderRadius, borderRadius, strokePaint);
            } else {
                canvas.drawRect(strokeRect, strokePaint);
            }
        }

        if (attrs.radius > 0) {
            Path clipPath = new Path();
            RectF clipRect = new RectF(rect);
            if (attrs.strokeWidth > 0) {
                // Insetting by the full stroke puts the clip inside the ring: size 80 and stroke 4
                // give 4..76, still with corner radius 8 for radius 10.
                clipRect.inset(attrs.strokeWidth, attrs.strokeWidth);
            }
            final float clipRadius = Math.abs(attrs.radius - attrs.strokeWidth / 2);
            clipPath.addRoundRect(clipRect, clipRadius, clipRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
    }
}
