/*
 * A FrameLayout that draws its children in reverse index order and, while measuring, rewrites the
 * content view's width from the title layout's measured width. With width adjustment on, each
 * non-title child's measure first sets the content width from the title width; with it off, the
 * content width is reset to wrap content. The title width is read as it stands, so it reflects the
 * current pass only if the title was measured earlier in that pass.
 */
package com.fenvolin.weishop.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenvolin.wdutils.UiUtils;

public class CardView extends FrameLayout {

    private Context context;
    private RelativeLayout titleLayout;
    private View contentView;
    private boolean adjustWidth;
    /**
     * A value of -1 selects the 13dp inset path; any other value is used in the 30dp formula.
     */
    private int fixedWidth;

    protected CardView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Reverses the order: with 3 children, i = 0 draws child 2, so the first child is drawn
        // last and ends up on top.
        return childCount - i - 1;
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // Whichever non-title child is being measured, it is the content view's layout params that
        // change.
        if (adjustWidth && child != titleLayout) {
            int parentWidth = titleLayout.getMeasuredWidth();
            ViewGroup.MarginLayoutParams contentLayoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            if (fixedWidth != -1) {
                int parentFixedWidth = UiUtils.dpToPx(context, 30.0F);
                // Example at density 1: title width 200 and fixedWidth 10 give 200 - (30 - 10) =
                // 180.
                contentLayoutParams.width = parentWidth - (parentFixedWidth - fixedWidth);
            } else if (parentWidth >= UiUtils.dpToPx(context, 13.0F)) {
                contentLayoutParams.width = parentWidth - UiUtils.dpToPx(context, 13.0F);
            } else {
                // A title narrower than 13dp keeps its own width, so subtracting the inset cannot
                // go below zero.
                contentLayoutParams.width = parentWidth;
            }
        } else if(child != titleLayout) {
            ((MarginLayoutParams) contentView.getLayoutParams()).width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Runs after the width change so the new layout width feeds into the child's measure spec.
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }
}
