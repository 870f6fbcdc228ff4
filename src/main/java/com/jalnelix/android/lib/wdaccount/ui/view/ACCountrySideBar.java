/*
 * Draws A to Z in equal cells down a narrow column and maps the height of a touch to one letter,
 * which goes to the listener.
 */
package com.jalnelix.android.lib.wdaccount.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index beside the country list: touching a letter reports it.
 */
public class ACCountrySideBar extends View {

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterChangedListener listener;

    public ACCountrySideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is twice the scaled text size; height comes from the parent's measure spec.
        int width = (int) (paint.getTextSize() * 2);
        setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 520 px view each of the 26 cells is 20 px, and each baseline sits at the bottom of
        // its cell: A at 20, Z at 520.
        float cell = getHeight() / (float) LETTERS.length();
        for (int i = 0; i < LETTERS.length(); i++) {
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, cell * (i + 1), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For the same view a touch at y=105 gives 105/520*26 = 5.25, cut to 5, so F; the cast
        // truncates toward zero, so y=-5 still gives 0 and reports A.
        int index = (int) (event.getY() / getHeight() * LETTERS.length());
        if (listener != null && index >= 0 && index < LETTERS.length()) {
            listener.onLetterChanged(LETTERS.substring(index, index + 1));
        }
        // Returning true keeps the gesture's move events coming, so a drag reports a letter on
        // every event, repeats included.
        return true;
    }
}
