package com.jalnelix.android.lib.wdaccount.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that takes its width from the layout and its height from the image's aspect ratio.
 */
public class ACScaleImageView extends ImageView {

    public ACScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || width == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
    }
}
