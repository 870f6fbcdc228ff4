/*
 * Draws one circular colour swatch for the palette inside a fixed square of 36 density-independent
 * pixels. When selected the swatch is drawn larger, and both sizes have a white outline.
 */
package com.qualator.lib.piston.internal.ui.widget.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

public class PaletteGrid extends View {

    private Paint fillPaint;
    private Paint strokePaint;
    private float density;
    private boolean selected;
    private int color;

    /**
     * Only this constructor sets the colour; the others leave it at 0.
     */
    public PaletteGrid(Context context, int color) {
        super(context);
        initDensity();
        this.color = color;
    }

    public PaletteGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDensity();
    }

    public PaletteGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDensity();
    }

    private void initDensity() {
        density = getResources().getDisplayMetrics().density;
    }

    /**
     * Passes the same exact size for width and height and ignores the parent's specs: at a density
     * of 2 the swatch is 72 by 72 pixels.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec
                .makeMeasureSpec((int) (36 * density), MeasureSpec.EXACTLY);
        super.onMeasure(widthSize, widthSize);
    }

    @Override
    public void setSelected(boolean selected) {
        // Redraws at once so the swatch switches between the small and large circle.
        this.selected = selected;
        invalidate();
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paints are built once, on the first draw, so the fill keeps the colour held at that
        // moment.
        initFillPaint();
        initStrokePaint();
        if (selected) {
            // Both circles are centred in the 36dp square: the fill is drawn first and the outline
            // over it, with an 11dp radius when selected and 8dp otherwise.
            canvas.drawCircle(36 * density / 2, 36 * density / 2, 11 * density,
                    fillPaint);
            canvas.drawCircle(36 * density / 2, 36 * density / 2, 11 * density,
                    strokePaint);
        } else {
            canvas.drawCircle(36 * density / 2, 36 * density / 2, 8 * density,
                    fillPaint);
            canvas.drawCircle(36 * density / 2, 36 * density / 2, 8 * density,
                    strokePaint);
        }
    }

    private void initFillPaint() {
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(color);
        }
    }

    private void initStrokePaint() {
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.SRC_OVER));
            // The outline is white and 2dp wide.
            strokePaint.setStrokeWidth(2 * density);
            strokePaint.setColor(Color.WHITE);
        }
    }
}
