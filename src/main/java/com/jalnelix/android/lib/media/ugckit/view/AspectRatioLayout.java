/*
 * Measures a frame layout so its children get a size that keeps a width-to-height ratio inside the
 * space the parent offers, and passes both dimensions down as EXACTLY specs. While either ratio
 * value is 0, the parent sizes pass through unchanged.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioLayout extends FrameLayout {

    private int ratioWidth = 0;
    private int ratioHeight = 0;
    private int fitMode = 0;

    public AspectRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAspectRatio(int ratioWidth, int ratioHeight) {
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        requestLayout();
    }

    public void setFitMode(int fitMode) {
        this.fitMode = fitMode;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        boolean isInitWHRatio = ratioWidth == 0 || ratioHeight == 0;
        // 未设置宽高比时保持父布局给出的尺寸，否则按宽高比分别算出对应的宽和高
        int resultWidth = isInitWHRatio ? parentWidth : (parentHeight * ratioWidth / ratioHeight);
        int resultHeight = isInitWHRatio ? parentHeight : (parentWidth * ratioHeight / ratioWidth);

        // fitMode 1 keeps the full width and derives the height, and fitMode 2 keeps the full
        // height and derives the width. Any other value picks whichever fits: a 1080x1000 parent
        // with a 16:9 ratio gives a height of 1080*9/16 = 607, which fits, so the result is
        // 1080x607.
        if(fitMode == 1) {
            parentHeight = resultHeight;
        } else if(fitMode == 2) {
            parentWidth = resultWidth;
        } else {
            // 按宽度缩放后高度超出时改为按高度缩放
            if (resultHeight > parentHeight) {
                parentWidth = resultWidth;
            } else {
                parentHeight = resultHeight;
            }
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY));
    }
}
