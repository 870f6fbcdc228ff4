/*
 * A single-child ViewGroup placed inside a Toolbar that positions its child within a horizontal
 * band that is symmetric about the Toolbar, then aligns the child left, right or center in that
 * band. getAvailableRect derives the band from this view's x position and measured width compared
 * with the Toolbar's measured width. onMeasure caps the child's width at the band, and onLayout
 * places it there, centered vertically. Every addView overload refuses a second child, and with a
 * child present the parent must be a Toolbar or an IllegalStateException is thrown.
 */
package com.fenvolin.lib.design.widget.appbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.Toolbar;

import com.fenvolin.lib.design.DesignResources;
import com.fenvolin.lib.design.log.Logger;

public class TopbarCorrectLayout extends ViewGroup {

    /**
     * Set once from the alignment attribute, CENTER by default.
     */
    private Gravity alignment;

    public enum Gravity {
        LEFT,
        RIGHT,
        CENTER;
    }

    public TopbarCorrectLayout(Context context) {
        this(context, null);
    }

    public TopbarCorrectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopbarCorrectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, DesignResources.Styleable.topbarCorrectLayout, defStyleAttr, 0);
        int type = typedArray.getInt(DesignResources.Styleable.topbarCorrectLayoutAlignment, Gravity.CENTER.ordinal());
        // The attribute value is used as an ordinal in LEFT, RIGHT, CENTER order, so only 0, 1 or
        // 2 index the array.
        alignment = Gravity.values()[type];
        typedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        // The child is laid out on every pass, so it follows changes to its own measured size.
        if (child == null) {
            return;
        }
        Rect availableRect = getAvailableRect();
        // Vertical centering uses the full height, ignoring padding and margins; an odd leftover
        // pixel goes below the child.
        int top = (getHeight() - child.getMeasuredHeight()) / 2;
        int bottom = top + child.getMeasuredHeight();
        int left = 0;
        int right = 0;
        if (alignment == Gravity.LEFT) {
            left = availableRect.left;
            right = left + child.getMeasuredWidth();
        } else if (alignment == Gravity.RIGHT) {
            // Example: band 20..260 (width 240), child width 100: RIGHT gives 160..260, CENTER
            // gives 90..190, LEFT gives 20..120.
            left = availableRect.left + (availableRect.width() - child.getMeasuredWidth());
            right = left + child.getMeasuredWidth();
        } else if (alignment == Gravity.CENTER) {
            left = availableRect.left + (availableRect.width() - child.getMeasuredWidth()) / 2;
            right = left + child.getMeasuredWidth();
        }
        Logger.debug("child.getMeasuredWidth() : " + child.getMeasuredWidth());
        Logger.debug("getMeasuredWidth() : " + getMeasuredWidth());
        Logger.debug("onlayout l : " + left + " , r : " + right);
        if (changed && right - left != child.getMeasuredHeight()) {
            requestLayout();
        }
        child.layout(left, top, right, bottom);
    }

    // Area inside this layout that is symmetric relative to the parent Toolbar.
    private Rect getAvailableRect() {
        // With no child, an empty rect is returned without checking the parent.
        Rect r = new Rect();
        View child = getChildAt(0);
        if (child == null) {
            return r;
        }
        ViewParent parent = getParent();
        if (!(parent instanceof Toolbar)) {
            throw new IllegalStateException(
                    "ToolbarCorrectLayout parent view must android.support.v7.widget.Toolbar");
        }
        Toolbar toolbar = (Toolbar) parent;
        // getX and getY reflect the most recent layout plus any translation.
        int left = (int) getX();
        int top = (int) getY();
        int right = left + getMeasuredWidth();
        int bottom = top + getMeasuredHeight();
        int rightSpace = toolbar.getMeasuredWidth() - right;
        int maxSpace = Math.max(left, rightSpace);
        // Insets the narrower side so both edges of the band sit maxSpace from the Toolbar;
        // example: Toolbar 400, x 72, width 280: right 352, rightSpace 48, maxSpace 72, band
        // 0..256 locally, which is 72..328 in the Toolbar.
        int testLeft = maxSpace - left;
        int testRight = getMeasuredWidth() - (maxSpace - rightSpace);
        r.set(testLeft, top, testRight, bottom);
        return r;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets this view's own size from the specs alone; the child does not affect it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View child = getChildAt(0);
        if (child == null) {
            return;
        }
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        Rect r = getAvailableRect();
        Logger.error("onMeasure correct:" + r);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // Margins count as zero unless the params are MarginLayoutParams, which
        // generateLayoutParams supplies for inflated children.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams) lp;
            left = marginLp.leftMargin;
            right = marginLp.rightMargin;
            top = marginLp.topMargin;
            bottom = marginLp.bottomMargin;
        }
        int childTotalPaddingHorizontal = getPaddingLeft() + getPaddingRight() + left + right;
        int childTotalPaddingVertical = getPaddingTop() + getPaddingBottom() + top + bottom;
        // An AT_MOST spec of the available width lets getChildMeasureSpec cap a wrap_content child
        // at that width minus padding and margins.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, r.width()),
                MeasureSpec.AT_MOST);
        int childMeasureWidthSpec = getChildMeasureSpec(childWidthSpec, childTotalPaddingHorizontal, lp.width);
        // Height follows this view's own spec minus vertical padding and margins.
        int childMeasureHeightSpec = getChildMeasureSpec(heightMeasureSpec, childTotalPaddingVertical, lp.height);
        child.measure(childMeasureWidthSpec, childMeasureHeightSpec);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Applies to params read from XML attributes; params built in code keep their own type.
        return new ViewGroup.MarginLayoutParams(getContext(), attrs);
    }

    @Override
    public void addView(View child) {
        // Each overload checks before delegating, so a second child throws whichever addView path
        // adds it.
        if (getChildCount() > 0) {
            throw new IllegalStateException("ToolbarCorrectLayout can host only one direct child");
        }
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        if (getChildCount() > 0) {
            throw new IllegalStateException("ToolbarCorrectLayout can host only one direct child");
        }
        super.addView(child, index);
    }

    @Override
    public void addView(View child, LayoutParams params) {
        if (getChildCount() > 0) {
            throw new IllegalStateException("ToolbarCorrectLayout can host only one direct child");
        }
        super.addView(child, params);
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        if (getChildCount() > 0) {
            throw new IllegalStateException("ToolbarCorrectLayout can host only one direct child");
        }
        super.addView(child, index, params);
    }
}
