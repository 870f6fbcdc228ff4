/*
 * Draws two horizontal lines inside the view's padding as an indicator band. Their color and
 * stroke width come from the DoubleLine styled attributes when an attribute set is given, with a
 * light gray and 0.5 as fallbacks.
 */
package com.fenvolin.lib.design.widget.picker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.lib.design.DesignResources;

public class DoubleLine extends View {
    private Paint paint;
    private int color;
    private float strokeWidth;
    private Context context;
    private int defaultColor = 0xffcacaca;
    private float defaultStrokeWidth = 0.5f;

    public DoubleLine(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        paint = new Paint();
        if (set != null) {
            TypedArray ty = context.obtainStyledAttributes(set, DesignResources.Styleable.DoubleLine, 0, 0);
            color = ty.getColor(DesignResources.Styleable.DoubleLine_lineColor, defaultColor);
            // getDimension returns a pixel value for a dimension attribute; the 0.5 fallback is
            // used as-is, as pixels.
            strokeWidth = ty.getDimension(DesignResources.Styleable.DoubleLine_lineWidth, defaultStrokeWidth);
            paint.setColor(color);
            paint.setStrokeWidth(strokeWidth);
            paint.setAntiAlias(true);
        }
    }

    /**
     * Both lines run from the left padding to the width minus the right padding. The top line sits
     * at paddingTop and the bottom one at the height minus paddingBottom.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //上面的线
        canvas.drawLine(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getPaddingTop(), paint);
        //下面的线
        canvas.drawLine(getPaddingLeft(), getHeight() - getPaddingBottom(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), paint);


    }
}
