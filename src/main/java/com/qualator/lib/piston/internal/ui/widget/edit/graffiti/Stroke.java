/*
 * Holds one freehand stroke: a single color plus the points passed to addPoint, in the order they
 * were added.
 */
package com.qualator.lib.piston.internal.ui.widget.edit.graffiti;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class Stroke {
  private int color;

  private List<PointF> points = new ArrayList<>();

  public Stroke(int color) {
    this.color = color;
  }

  public List<PointF> getPoints() {
    return points;
  }

  public int getColor() {
    return color;
  }

  public void addPoint(PointF p) {
    points.add(p);
  }
}
