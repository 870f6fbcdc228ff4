/*
 * A TextView that centers its text together with its left and right compound drawables as one
 * block. It does this while drawing, and only when both drawables are set.
 */
package com.fenvolin.weishop.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 水平居中的TextView，带Drawable的TextView
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable leftDrawable = drawables[0];
        Drawable rightDrawable = drawables[2];

        // With only one drawable, or none, the text is drawn normally.
        if (leftDrawable != null && rightDrawable != null) {
            TextPaint textPaint = getPaint();
            float textWidth = textPaint.measureText(getText().toString());
            int drawablePadding = getCompoundDrawablePadding();
            float drawableWidth;
            drawableWidth = leftDrawable.getIntrinsicWidth();
            drawableWidth += rightDrawable.getIntrinsicWidth();
            // One drawablePadding is counted per drawable. Example: width 300, text 100,
            // drawables 20 + 20 and padding 10 give a body of 160 and 140 of free space.
            float bodyWidth = textWidth + drawableWidth + drawablePadding * 2;
            float padding = getWidth() - bodyWidth;
            // The whole free width goes to right padding so the content packs to the left.
            // Shifting the canvas by half of it then centers the block. In the example above the
            // shift is 70.
            setPadding(0, 0, (int) padding, 0);
            canvas.translate(padding / 2, 0);
        }
        super.onDraw(canvas);
    }
}
