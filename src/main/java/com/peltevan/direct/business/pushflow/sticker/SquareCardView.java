/*
 * CardView whose height is forced to equal its width, so each sticker cell is square.
 */
package com.peltevan.direct.business.pushflow.sticker;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/**
 * 贴片内容的卡片布局
 */
public class SquareCardView extends CardView {

    public SquareCardView(Context context) {
        super(context);
    }

    public SquareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SquareCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passing the width spec in place of the height spec makes the card measure as tall as it is
     * wide, ignoring the parent's height constraint.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 强制宽高一致，设置成1：1
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
