/*
 * Inflates a compose layout into this frame and keeps references to its text and background image
 * children. It also records the measured size of each child. Calling measureChildren clears the
 * width and height lists and then lets the superclass measure the children. Each measureChild call
 * adds that child's measured width and height, so after such a pass both lists hold one entry per
 * measured child, in the same order. onMeasure only logs the view's width and height after the
 * superclass has measured it.
 */
package com.jalnelix.android.lib.media.ugckit.view.bubble

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.jalnelix.android.lib.media.base.util.Logger
import com.jalnelix.android.lib.media.ugckit.R

class BubbleViewLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private lateinit var bubbleText: BubbleTextView
    private lateinit var bubbleBg: ImageView
    private val measuredWidths = mutableListOf<Int>()
    private val measuredHeights = mutableListOf<Int>()

    /**
     * The layout is inflated with attachToRoot true, so the returned view is this layout itself
     * and findViewById searches its new children; both lateinit fields are set here, before any
     * other code can read them.
     */
    init {
        val layoutItemViewID = R.layout.ugckit_layout_bubble_compose
        val inflater = LayoutInflater.from(context)
        val itemView = inflater.inflate(layoutItemViewID, this, true)
        bubbleText = itemView.findViewById(R.id.ugckit_bubble_text)
        bubbleBg = itemView.findViewById(R.id.ugckit_bubble_bg)
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        Logger.d("BubbleViewLayout", "onMeasure width = $width")
        Logger.d("BubbleViewLayout", "onMeasure height = $height")
    }

    /**
     * The sizes are read after the superclass call because a child's measuredWidth and
     * measuredHeight hold the new values only once it has been measured.
     */
    override fun measureChild(child: View?, parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
        super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec)
        child?.let {
            measuredWidths.add(it.measuredWidth)
        }
        child?.let {
            measuredHeights.add(it.measuredHeight)
        }
    }

    /**
     * Clearing before the superclass measures keeps the lists to a single pass; without it they
     * would grow with every measurement.
     */
    override fun measureChildren(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measuredWidths.clear()
        measuredHeights.clear()
        super.measureChildren(widthMeasureSpec, heightMeasureSpec)
    }


}
