/*
 * Places the visible children in a fixed number of equal-width columns. Measuring gives each child
 * exactly the cell width; the first visible child is measured freely and its height then fixes the
 * height of every later child. Layout fills each row from the left and moves down by the row's
 * tallest child plus vertical spacing. Dividers are painted into the spacing gaps before the
 * children are drawn over them.
 */
package com.fenvolin.weishop.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.weishop.ui.res.StyleAttrs;

/**
 * Simple grid layout that fixes the width of each cell.
 */
public class GridLayout extends ViewGroup {

    private int columns = 1;
    private int verticalSpacing = 0;
    private int horizontalSpacing = 0;
    private Drawable verticalDivider;
    private Drawable horizontalDivider;

    public GridLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, StyleAttrs.StyleableIds.gridLayout);
        columns = styledAttrs.getInteger(StyleAttrs.StyleableIds.gridLayoutColumns, 1);
        // The spacings are read as plain integers and used directly as pixels.
        verticalSpacing = styledAttrs.getInteger(StyleAttrs.StyleableIds.gridLayoutVerticalSpacing, 0);
        horizontalSpacing = styledAttrs.getInteger(StyleAttrs.StyleableIds.gridLayoutHorizontalSpacing, 0);
        if(styledAttrs.hasValue(StyleAttrs.StyleableIds.gridLayoutDivider)) {
            // The shared divider is set first so the specific horizontal or vertical attribute can
            // override it.
            horizontalDivider =  verticalDivider = styledAttrs.getDrawable(StyleAttrs.StyleableIds.gridLayoutDivider);
        }
        if(styledAttrs.hasValue(StyleAttrs.StyleableIds.gridLayoutHorizontalDivider)) {
            horizontalDivider =  styledAttrs.getDrawable(StyleAttrs.StyleableIds.gridLayoutHorizontalDivider);
        }
        if(styledAttrs.hasValue(StyleAttrs.StyleableIds.gridLayoutVerticalDivider)) {
            verticalDivider =  styledAttrs.getDrawable(StyleAttrs.StyleableIds.gridLayoutVerticalDivider);
        }
        styledAttrs.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = heightMeasureSpec;
        if(width > 0) {
            int contentWidth = width - getPaddingLeft() - getPaddingRight();
            // child width equals (full width - padding - all horizontal spacing) / columns number
            float childWidth = (float)(contentWidth - horizontalSpacing * (columns - 1)) / columns;
            int childrenCount = getChildCount();
            int rowHeight = 0;
            int validChildCount = 0;
            for (int i = 0; i < childrenCount; i++) {
                View child = getChildAt(i);
                if(child.getVisibility() == GONE) {
                    continue;
                }
                validChildCount++;
                // every row takes the height of the first visible child
                int childHeightSpec = (rowHeight > 0) ? MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY) : 0;
                child.measure(MeasureSpec.makeMeasureSpec((int) childWidth, MeasureSpec.EXACTLY), childHeightSpec);
                if (rowHeight == 0) {
                    rowHeight = child.getMeasuredHeight();
                }
            }
            validChildCount--;
            // Rows are rounded up: 7 visible children in 3 columns give 6 / 3 + 1 = 3. With no
            // visible children the row height stays 0, so only padding remains.
            int rowNumber = validChildCount / columns + 1;
            height = getPaddingBottom() + getPaddingTop();
            if (rowNumber > 0) {
                // Example: 3 rows of 100 with spacing 10 give 320, plus padding.
                height += rowHeight * rowNumber + verticalSpacing * (rowNumber - 1);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        if (count == 0) {
            return;
        }
        int width = r - l;
        width = width - getPaddingLeft() - getPaddingRight();
        // Same cell width formula as onMeasure, applied to the final bounds.
        float childWidth = (float)(width - horizontalSpacing * (columns - 1)) / columns;
        int paddingTop = getPaddingTop();
        int maxHeight = 0;
        int columnNumber = 0;
        float currentX = getPaddingLeft();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if(child.getVisibility() == GONE) {
                continue;
            }
            int childHeight = child.getMeasuredHeight();
            // x is kept as a float and only truncated when placed, so rounding does not build up
            // across columns.
            child.layout((int) currentX, paddingTop, (int) (currentX + childWidth), paddingTop + childHeight);
            if(maxHeight < childHeight) {
                maxHeight = childHeight;
            }
            // After the last column, x goes back to the left padding and y moves down by the row's
            // tallest child plus spacing.
            if (columnNumber >= columns - 1) {
                currentX = getPaddingLeft();
                columnNumber = 0;
                paddingTop += maxHeight + verticalSpacing;
                maxHeight = 0;
            } else {
                currentX += childWidth + horizontalSpacing;
                columnNumber++;
            }
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int childrenCount = getChildCount();
        int visibleCount = 0;
        for (int i = 0; i < childrenCount; i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                visibleCount++;
            }
        }
        // Counts rows from visible children only, as laid out in onLayout.
        int rowCount = (visibleCount - 1) / columns + 1;
        if(horizontalDivider != null) {
            for(int i = 0; i < rowCount -1; i++) {
                // The first cell of each row except the last marks where the gap below that row
                // starts.
                View child = getVisibleChildAt(i * columns);
                horizontalDivider.setBounds(0, child.getBottom(), getWidth(), child.getBottom() + verticalSpacing);
                horizontalDivider.draw(canvas);
            }
        }
        if(verticalDivider != null) {
            // Dividers sit to the right of each first-row cell, including the last column, and
            // span the full height.
            for(int i = 0; i < Math.min(visibleCount, columns); i++) {
                View child = getVisibleChildAt(i);
                verticalDivider.setBounds(child.getRight(), 0, child.getRight() + horizontalSpacing, getHeight());
                verticalDivider.draw(canvas);
            }
        }
        // Drawn last so the children cover the dividers.
        super.dispatchDraw(canvas);
    }

    /**
     * Returns the index-th child that is not GONE, or null if there are fewer.
     */
    private View getVisibleChildAt(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && index-- == 0) {
                return child;
            }
        }
        return null;
    }

}
