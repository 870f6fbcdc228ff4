/*
 * Draws a solid or dashed line, horizontal or vertical, of a fixed thickness across the view. The
 * constructor reads color, dash settings, orientation and thickness from styled attributes, then
 * picks a paint style through setDashStyle or setSolidStyle, which also set the dashed flag that
 * onDraw branches on. onMeasure forces the cross dimension to the thickness, while the length
 * follows the parent. The color is resolved from a state list on each draw, and nothing is painted
 * while the view has a background.
 */
package com.fenvolin.lib.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvolin.lib.design.DesignResources;

public class Divider extends View {

    private final Paint paint;
    private ColorStateList dividerColor;
    private float thickness;
    private int orientation = LinearLayout.HORIZONTAL;
    private boolean dashed;
    private float dashGap;
    private float dashLength;

    public Divider(Context context) {
        this(context, null);
    }

    public Divider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Divider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, DesignResources.Styleable.divider, defStyleAttr, 0);
        dividerColor = typedArray.getColorStateList(DesignResources.Styleable.divider_android_color);
        // This local shadows the field; the field is set by setDashStyle or setSolidStyle below.
        boolean dashed = typedArray.getBoolean(DesignResources.Styleable.divider_android_dashed, false);
        float dashGap = typedArray.getDimension(DesignResources.Styleable.divider_android_dashGap, context.getResources().getDimension(DesignResources.Dimen.design_dashGap));
        float dashLength = typedArray.getDimension(DesignResources.Styleable.divider_android_dashLength, context.getResources().getDimension(DesignResources.Dimen.design_dashLength));
        if (dividerColor == null) {
            dividerColor = ColorStateList.valueOf(getResources().getColor(DesignResources.Color.primary));
        }
        // Any value other than LinearLayout.VERTICAL is drawn and measured as horizontal.
        orientation = typedArray.getInt(DesignResources.Styleable.divider_android_orientation, LinearLayout.HORIZONTAL);
        float thickness = typedArray.getDimension(DesignResources.Styleable.divider_android_thickness, context.getResources().getDimension(DesignResources.Dimen.design_dividerThickness));
        typedArray.recycle();

        this.thickness = thickness;
        paint = new Paint();
        paint.setAntiAlias(false);
        paint.setStrokeWidth(thickness);

        if (dashed) {
            setDashStyle(dashLength, dashGap);
        } else {
            setSolidStyle();
        }
    }

    public void setDashStyle(float dashLength, float dashGap) {
        dashed = true;
        this.dashGap = dashGap;
        this.dashLength = dashLength;
        paint.setStyle(Paint.Style.STROKE);
        // The intervals are dash then gap, starting at phase 0. For example, a length of 4 and a
        // gap of 2 repeat a 4px dash followed by a 2px space.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[] {this.dashLength, this.dashGap}, 0);
        paint.setPathEffect(dashPathEffect);
    }

    public void setSolidStyle() {
        dashed = false;
        // FILL makes drawRect paint the whole band, and clearing the path effect drops any earlier
        // dash pattern.
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fallback to the default color covers states the list does not name.
        paint.setColor(dividerColor.getColorForState(getDrawableState(), dividerColor.getDefaultColor()));
        // 有背景色或背景图片，就不调用canvas画分隔线了
        if (getBackground() == null) {
            if (orientation == LinearLayout.VERTICAL) {
                if (dashed) {
                    // Dashed lines are stroked paths, because a path effect only applies to
                    // stroked geometry; the stroke width is the thickness, centred on the path.
                    Path path = new Path();
                    // The path runs down the centre at x = thickness/2, so a stroke as wide as the
                    // thickness covers 0 to thickness. For example, thickness 2 gives x = 1,
                    // covering 0 to 2.
                    path.moveTo(thickness / 2, 0);
                    path.lineTo(thickness / 2, getHeight());
                    canvas.drawPath(path, paint);
                } else {
                    // A solid vertical line is a filled band from x 0 to the thickness, spanning
                    // the full height.
                    canvas.drawRect(0, 0, thickness, getHeight(), paint);
                }
            } else {
                if (dashed) {
                    Path path = new Path();
                    path.moveTo(0, thickness / 2);
                    path.lineTo(getWidth(), thickness / 2);
                    canvas.drawPath(path, paint);
                } else {
                    canvas.drawRect(0, 0, getWidth(), thickness, paint);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (orientation == LinearLayout.VERTICAL) {
            // The cast truncates the thickness, so 1.5px gives a 1px view while the paint still
            // strokes 1.5px.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) thickness, MeasureSpec.EXACTLY);
        } else {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) thickness, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
