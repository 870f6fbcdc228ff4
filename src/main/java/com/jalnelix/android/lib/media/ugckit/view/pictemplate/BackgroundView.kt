/*
 * An image view that scales its picture to fit whole, keeping its aspect ratio, and pins it to the
 * top-left corner.
 */
package com.jalnelix.android.lib.media.ugckit.view.pictemplate

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.facebook.drawee.drawable.ScalingUtils
import com.qualator.wdimage.imagelib.view.WdImageView

/**
 * 背景区域
 */
class BackgroundView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : WdImageView(context, attrs, defStyleAttr) {
    private val TAG: String = "BackgroundView"
    private val items: MutableList<Any> = mutableListOf()

    init {
        // Both the Fresco scale type and the platform ImageView one are set, so either drawing
        // path aligns the image the same way.
        actualImageScaleType = ScalingUtils.ScaleType.FIT_START
        scaleType = ImageView.ScaleType.FIT_START
    }
}
