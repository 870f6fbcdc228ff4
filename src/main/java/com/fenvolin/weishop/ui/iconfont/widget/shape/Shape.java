/*
 * Base for drawn shapes. Callers pass a ShapeAttrs to setAttrs first, since only the reference is
 * kept and draw reads bounds, colors, stroke and radius from it on every call.
 */
package com.fenvolin.weishop.ui.iconfont.widget.shape;

import android.graphics.Canvas;

public abstract class Shape {

    public static final class ShapeAttrs {
        public float radius;
        public float strokeWidth;
        public int fillColor;
        public int strokeColor;
        public int width;
        public int height;
    }

    protected ShapeAttrs attrs;

    public void setAttrs(ShapeAttrs attrs) {
        this.attrs = attrs;
    }

    public abstract void draw(Canvas canvas);
}
