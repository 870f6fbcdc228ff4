/*
 * Stand-in for the section layout library (SuperSLiM) that the design library carries repackaged;
 * no registry serves it. Only the members that GroupRecyclerAdapter calls.
 */
package com.fenvolin.lib.design.adapter.recycler.superslim;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class GridSLM {

    /**
     * Layout params of a row in a section: isHeader marks the section's header row, headerDisplay
     * its display flags, and setFirstPosition the adapter position where the section starts.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {
        public boolean isHeader;
        public int headerDisplay;
        private int firstPosition;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public static LayoutParams from(ViewGroup.LayoutParams source) {
            if (source == null) {
                return new LayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            }
            return new LayoutParams(source);
        }

        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }
    }
}
