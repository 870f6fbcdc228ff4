package com.qualator.lib.piston.internal.ui.widget.edit.sticker;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * A polygon given by its corners in order around it; contains tells a point inside from one outside.
 */
public class Polygon {
    private final List<PointF> points;

    /**
     * The corners as an item lists them (top left, bottom left, top right, bottom right) are put in
     * order around the centre before the test.
     */
    public Polygon(List<PointF> points) {
        this.points = new ArrayList<>(points);
        float cx = 0;
        float cy = 0;
        for (PointF p : points) {
            cx += p.x / points.size();
            cy += p.y / points.size();
        }
        final float fx = cx;
        final float fy = cy;
        java.util.Collections.sort(this.points, (a, b) -> Double.compare(Math.atan2(a.y - fy, a.x - fx), Math.atan2(b.y - fy, b.x - fx)));
    }

    public boolean contains(float x, float y) {
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            PointF a = points.get(i);
            PointF b = points.get(j);
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }
}
