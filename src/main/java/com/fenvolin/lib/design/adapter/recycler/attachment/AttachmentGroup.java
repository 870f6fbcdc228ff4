/*
 * Wraps AttachmentManager so the header section and the footer section each gain one blank leading
 * view, a StaticGroup holding an empty View. Counts grow by one only when real headers or footers
 * exist. getViewType gives the blank view the lowest type of each range, shifting each real
 * position down one before delegating and each returned type up one. getHolder undoes that shift,
 * so the two must keep the same offsets.
 */
package com.fenvolin.lib.design.adapter.recycler.attachment;

import android.content.Context;
import android.view.View;

import com.fenvolin.lib.design.adapter.recycler.holders.AttachmentViewHolder;

/**
 * 扩展一个静态itemView 一个header 一个footer
 */

public class AttachmentGroup extends AttachmentManager {

    /**
     * Created lazily by getHeaderHolder and then reused for every blank header request.
     */
    private AttachmentViewHolder headerHolder;
    private AttachmentViewHolder footerHolder;
    @Override
    public int getViewType(int position, int dataCount) {
        // Position 0 is the blank header; with two real headers, positions 1 and 2 reach the
        // superclass as 0 and 1.
        if (isHeader(position)) {
            if (position == 0) {
                return Integer.MIN_VALUE;
            }
        } else if (isFooter(position, dataCount)) {
            // The first slot after the data is the blank footer; with header count 3 and 5 data
            // items that is position 8.
            if (getHeaderCount() + dataCount == position) {
                return -2047483648;
            }
        }
        // The +1 leaves each range base free for the blank view.
        return super.getViewType(position - 1, dataCount) + 1;
    }

    public AttachmentViewHolder getHeaderHolder() {
        if (headerHolder == null) {
            headerHolder = new StaticGroup(getContext());
        }
        return headerHolder;
    }

    public AttachmentViewHolder getFooterHolder() {
        if (footerHolder == null) {
            footerHolder = new StaticGroup(getContext());
        }
        return footerHolder;
    }

    @Override
    public AttachmentViewHolder getHolder(int position) {
        if (position == Integer.MIN_VALUE) {
            return getHeaderHolder();
        } else if (position == -2047483648){
            return getFooterHolder();
        } else {
            return super.getHolder(position - 1);
        }
    }

    @Override
    public int getHeaderCount() {
        int count = super.getHeaderCount();
        if (count != 0) {
            count++;
        }
        return count;
    }

    @Override
    public int getFooterCount() {
        int count = super.getFooterCount();
        if (count != 0) {
            count++;
        }
        return count;
    }

    @Override
    public boolean isLeadingStatic(int position) {
        // Real header types are shifted up by one, so the blank header widens the leading range by
        // one.
        return position < holderIndex.getHeaderCount() + Integer.MIN_VALUE + (getHeaderCount() > 0 ? 1 : 0);
    }

    @Override
    public boolean isTrailingStatic(int position) {
        return position >= -2047483648
                && position < holderIndex.getFooterCount() - 2047483648 + (getFooterCount() > 0 ? 1 : 0);
    }

    public AttachmentGroup(Context context) {
        super(context);
    }

    private class StaticGroup extends AttachmentViewHolder {

        public StaticGroup(Context context) {
            super(context, new View(context));
        }

        @Override
        protected void onViewCreated(View itemView) {

        }

        @Override
        public void onBindViewHolder(int position) {

        }

        @Override
        public void onItemClick(int position) {

        }
    }

}
