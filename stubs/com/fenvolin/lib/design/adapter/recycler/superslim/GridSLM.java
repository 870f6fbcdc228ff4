/*
 * Stand-in for the section layout library (SuperSLiM) that the design library carries repackaged;
 * no registry serves it. Only the members that GroupRecyclerAdapter calls, under the names it calls.
 */
package com.fenvolin.lib.design.adapter.recycler.superslim;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class GridSLM {

    /**
     * Layout params of a row in a section: a marks the section's header row, b its display flags,
     * and a(int) the adapter position where the section starts.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {
        public boolean a;
        public int b;
        private int firstPosition;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public static LayoutParams a(ViewGroup.LayoutParams source) {
            if (source == null) {
                return new LayoutParams(new RecyclerView.LayoutParams(-1, -2));
            }
            return new LayoutParams(source);
        }

        public void a(int firstPosition) {
            this.firstPosition = firstPosition;
        }
    }
}
