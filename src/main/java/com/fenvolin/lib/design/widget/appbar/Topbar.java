/*
 * Extends the AppCompat Toolbar with a lazily inflated progress bar pinned to its bottom-start
 * corner. showProgress moves a state flag off its initial -1. From then on, measure and layout
 * take the bar out of the child list, let Toolbar handle the remaining children, then re-add the
 * bar and size and place it by hand with measureProgressBar, getChildTop and layoutHorizontal.
 * setProgress works at any time and inflates the bar if needed, but the bar is measured and placed
 * only after showProgress has run.
 */
package com.fenvolin.lib.design.widget.appbar;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.fenvolin.lib.design.DesignResources;
import com.fenvolin.lib.design.widget.progress.TopbarProgressBar;

public class Topbar extends Toolbar {

    /**
     * Created on first use by getProgressBar; it becomes a child only through onMeasure or
     * onLayout once progress is active.
     */
    private TopbarProgressBar progressBar;

    /**
     * -1 until showProgress runs, then 0 while shown and 1 after hideProgress; any value other
     * than -1 routes measure and layout through the bar handling, and nothing resets it to -1.
     */
    private int progressState = -1;

    public Topbar(Context context) {
        super(context);
    }

    public Topbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Topbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(int progress) {
        // Inflates the bar if needed; values use the 0..100 scale set in getProgressBar.
        TopbarProgressBar progressBar = getProgressBar();
        //SDK7.0
        if (Build.VERSION.SDK_INT >= 24) {
            progressBar.setProgress(progress, true);
        } else {
            progressBar.setProgress(progress);
        }
    }

    public void showProgress() {
        progressState = 0;
        TopbarProgressBar progressBar = getProgressBar();
        progressBar.animateVisibility(VISIBLE);
    }

    public void hideProgress() {
        // Does nothing before the first showProgress, so the state stays -1 and the bar stays out
        // of layout.
        if (isProgressActive()) {
            progressState = 1;
            TopbarProgressBar progressBar = getProgressBar();
            progressBar.animateVisibility(GONE);
        }
    }

    private TopbarProgressBar getProgressBar() {
        if (progressBar == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflating with this as root but attachToRoot false makes Toolbar generate
            // Toolbar.LayoutParams from the layout's attributes without adding the bar as a child.
            progressBar = (TopbarProgressBar) inflater.inflate(DesignResources.Layout.topbarProgress, this, false);
            Toolbar.LayoutParams lp = (Toolbar.LayoutParams) progressBar.getLayoutParams();
            // Bottom gravity makes getChildTop place the bar flush against the bottom padding and
            // margin.
            lp.gravity = Gravity.BOTTOM | Gravity.START;
            progressBar.setMax(100);
            progressBar.setProgress(0);
            progressBar.setVisibility(GONE);
            requestLayout();
        }
        return progressBar;
    }

    private boolean isProgressActive() {
        return progressState != -1;
    }

    // The progress bar is detached while Toolbar lays out its own children, then placed separately.
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isProgressActive()) {
            TopbarProgressBar progressBar = getProgressBar();
            removeView(progressBar);
            super.onLayout(changed, l, t, r, b);
            addView(progressBar);
            // l is in parent coordinates, while child.layout expects this view's coordinates, so
            // the left edge is 0.
            int barLeft = 0;
            layoutHorizontal(progressBar, barLeft);
        } else {
            super.onLayout(changed, l, t, r, b);
        }
    }

    /**
     * Places the child at left plus a non-negative left margin with its measured size, takes the
     * top from getChildTop, and returns the x just past its right margin; example: left 0,
     * leftMargin 4, width 300, rightMargin 2 lays out 4..304 and returns 306.
     */
    private int layoutHorizontal(View child, int left) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();

        left += Math.max(0, lp.leftMargin);
        int childTop = getChildTop(child);
        int childLeft = left;
        int childWidth = child.getMeasuredWidth();
        child.layout(childLeft, childTop, childLeft + childWidth, childTop + child.getMeasuredHeight());

        left += childWidth + lp.rightMargin;
        return left;
    }

    private int getChildTop(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int childHeight = child.getMeasuredHeight();
        int childTop = 0;
        switch (normalizeVerticalGravity(lp.gravity)) {
            case Gravity.TOP:
                childTop = getPaddingTop();
                break;

            // Example: height 56, bottom padding 0, bar height 4, bottomMargin 0 gives top 52, so
            // the bar hugs the bottom edge.
            case Gravity.BOTTOM:
                childTop = getHeight() - getPaddingBottom() - childHeight - lp.bottomMargin;
                break;

            case Gravity.CENTER_VERTICAL:
            default:
                final int paddingTop = getPaddingTop();
                final int paddingBottom = getPaddingBottom();
                final int height = getHeight();
                final int space = height - paddingTop - paddingBottom;
                // Centers the child in the padded space, then moves it down to honor topMargin, or
                // up, never above the padding, to honor bottomMargin; example: height 56, no
                // padding, child 20, bottomMargin 24: spaceAbove 18, spaceBelow 18, so spaceAbove
                // becomes 18 - 6 = 12.
                int spaceAbove = (space - childHeight) / 2;
                if (spaceAbove < lp.topMargin) {
                    spaceAbove = lp.topMargin;
                } else {
                    final int spaceBelow = height - paddingBottom - childHeight - spaceAbove - paddingTop;
                    if (spaceBelow < lp.bottomMargin) {
                        spaceAbove = Math.max(0, spaceAbove - (lp.bottomMargin - spaceBelow));
                    }
                }
                childTop = paddingTop + spaceAbove;
                break;
        }
        return childTop;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size comes from Toolbar's own measure without the bar, so the bar never
        // changes the toolbar's dimensions.
        if (isProgressActive()) {
            TopbarProgressBar progressBar = getProgressBar();
            removeView(progressBar);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            addView(progressBar);
            measureProgressBar(progressBar, widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The width spec subtracts only horizontal padding, while the height spec also subtracts the
     * vertical margins.
     */
    private void measureProgressBar(View child, int parentWidthSpec, int parentHeightSpec) {
        ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        final int childWidthSpec = getChildMeasureSpec(parentWidthSpec,
                getPaddingLeft() + getPaddingRight(),
                lp.width);
        final int childHeightSpec = getChildMeasureSpec(parentHeightSpec,
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin,
                lp.height);
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Keeps only the vertical bits; any other value, including no vertical gravity, falls back to
     * CENTER_VERTICAL.
     */
    private int normalizeVerticalGravity(int gravity) {
        int result = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (result == Gravity.CENTER_VERTICAL
                || result == Gravity.TOP
                || result == Gravity.BOTTOM) {
            return result;
        }
        return Gravity.CENTER_VERTICAL;
    }
}
