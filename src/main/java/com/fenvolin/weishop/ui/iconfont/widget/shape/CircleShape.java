/*
 * Paints a filled circle, with an optional ring, in the top-left square of the bounds held in the
 * shared attrs, then clips the canvas to the area inside the ring. The clip is left on the canvas,
 * so later drawing on the same canvas stays inside that disc.
 */
package com.fenvolin.weishop.ui.iconfont.widget.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class CircleShape extends Shape {

    private final Paint fillPaint;
    private final Paint strokePaint;

    public CircleShape() {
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

        // The circle uses the shorter side and is anchored at 0,0: width 100 and height 80 give an
        // 80 by 80 square.
        int circleSize = (width > height ? height : width);
        RectF rect = new RectF(0, 0, circleSize, circleSize);
        canvas.drawArc(rect, 0, 360, true, fillPaint);

        if (attrs.strokeWidth > 0) {
            strokePaint.setStrokeWidth(attrs.strokeWidth);
            strokePaint.setColor(attrs.strokeColor);
            RectF strokeRect = new RectF(rect);
            // A stroke is centered on its path, so insetting by half the stroke keeps all of it
            // inside the square; stroke 4 gives 2..78.
            strokeRect.inset(attrs.strokeWidth / 2, attrs.strokeWidth / 2);
            canvas.drawArc(strokeRect, 0, 360, false, strokePaint);
        }

        Path clipPath = new Path();
        // Radius is half the size minus the full stroke, so size 80 with stroke 4 clips to a
        // circle of radius 36 around 40,40, just inside the ring.
        clipPath.addCircle(circleSize / 2f, circleSize / 2f, circleSize / 2f - attrs.strokeWidth, Path.Direction.CCW);
        canvas.clipPath(clipPath);
    }
}
