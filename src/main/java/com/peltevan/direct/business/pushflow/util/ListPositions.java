/*
 * Finds the adapter position of the first visible item in a RecyclerView for linear, grid and
 * staggered layouts, returning 0 when none can be found.
 */
package com.peltevan.direct.business.pushflow.util;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class ListPositions {

    public static int findFirstVisiblePosition(RecyclerView rv) {
        int pos = 0;
        try {
            RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
            // GridLayoutManager extends LinearLayoutManager, so one cast covers both; any other
            // manager leaves pos at 0.
            if (layoutManager instanceof LinearLayoutManager || layoutManager instanceof GridLayoutManager) {
                pos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            }
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                // smallest valid position across all spans
                int[] positions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
                // -1 means both "nothing chosen yet" and "span with no visible item". For example,
                // [4, -1, 2] gives 2, and an array of only -1 stays -1.
                int tmp = -1;
                for (int i = 0; i < positions.length; i++) {
                    if (positions[i] == -1) {
                        continue;
                    }
                    if (tmp > positions[i] || tmp == -1) {
                        tmp = positions[i];
                    }
                }
                pos = tmp;
            }
        } catch (Exception e) {
            // Any exception, including a null view, leaves pos at 0 or at the value already found.
            e.printStackTrace();
        }
        // A -1 from an empty layout becomes 0, so the result is never negative.
        return clampNonNegative(pos);
    }

    private static int clampNonNegative(int pos) {
        return Math.max(pos, 0);
    }
}
