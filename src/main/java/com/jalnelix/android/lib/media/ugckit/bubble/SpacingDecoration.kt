package com.jalnelix.android.lib.media.ugckit.bubble

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Space before the first item, after every item and below each, in pixels.
 */
class SpacingDecoration(private val start: Int, private val bottom: Int, private val end: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = start
        }
        outRect.right = end
        outRect.bottom = bottom
    }
}
