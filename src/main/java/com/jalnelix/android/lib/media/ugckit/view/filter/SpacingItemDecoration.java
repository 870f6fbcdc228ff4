package com.jalnelix.android.lib.media.ugckit.view.filter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal gaps of a picker: the first item gets the first gap before it, every item the item
 * gap after it. Both are dimension resources.
 */
class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int firstGapRes;
    private final int gapRes;

    SpacingItemDecoration(int firstGapRes, int gapRes) {
        this.firstGapRes = firstGapRes;
        this.gapRes = gapRes;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = view.getResources().getDimensionPixelSize(firstGapRes);
        }
        outRect.right = view.getResources().getDimensionPixelSize(gapRes);
    }
}
