/*
 * Keeps header and footer holders and turns adapter positions into view types and back.
 * getViewType registers a holder in HolderIndex the first time it is typed; its type is the
 * registry index plus a range base, Integer.MIN_VALUE for headers and -2047483648 for footers.
 * getHolder reverses this by subtracting the base, so it only resolves types already produced by
 * getViewType.
 */
package com.fenvolin.lib.design.adapter.recycler.attachment;

import android.content.Context;

import com.fenvolin.lib.design.adapter.recycler.holders.AttachmentViewHolder;

import java.util.ArrayList;

public class AttachmentManager {

    /**
     * Insertion order here fixes each header's adapter position; footers are indexed from the slot
     * after headers and data.
     */
    private ArrayList<AttachmentViewHolder> headers = new ArrayList<>();
    private ArrayList<AttachmentViewHolder> footers = new ArrayList<>();
    /**
     * Registry of holders already given a view type; its indices, not the lists above, form the
     * types.
     */
    protected HolderIndex holderIndex = new HolderIndex();

    private final Context context;

    public AttachmentManager(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addFooter(AttachmentViewHolder viewHolder) {
        // Null is ignored, so no footer slot is null.
        if (viewHolder == null) return;
        footers.add(viewHolder);
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public AttachmentViewHolder getHeader(int position) {
        // Positions at or past the end give null instead of an exception.
        if (position >= getHeaderCount()) {
            return null;
        } else {
            return headers.get(position);
        }
    }

    public AttachmentViewHolder getFooter(int position) {
        if (position >= getFooterCount()) {
            return null;
        } else {
            return footers.get(position);
        }
    }

    public int getViewType(int position, int dataCount) {
        int prefix;
        int index;
        if (isHeader(position)) {
            prefix = Integer.MIN_VALUE;
            index = holderIndex.indexOfHeader(getHeader(position));
        } else {
            // Rebases to a footer index; with 2 headers and 5 data items, position 8 becomes
            // footer 1.
            position = position - getHeaderCount() - dataCount;
            // footer view types start at this base value
            prefix = -2047483648;
            index = holderIndex.indexOfFooter(getFooter(position));
        }
        return index + prefix;
    }

    public AttachmentViewHolder getHolder(int position) {
        // Header types lie below the footer base, a range 100000000 wide, so they map back by
        // subtracting Integer.MIN_VALUE.
        if (position < -2047483648) {
            return holderIndex.getHeader(position - Integer.MIN_VALUE);
        } else {
            return holderIndex.getFooter(position - (-2047483648));
        }
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    public int getTotalCount() {
        return getHeaderCount() + getFooterCount();
    }

    public boolean isHeaderOrFooter(int position, int dataCount) {
        return isHeader(position) || isFooter(position, dataCount);
    }

    public boolean isStatic(int position) {
        return isLeadingStatic(position) || isTrailingStatic(position);
    }

    public boolean isHeader(int position) {
        return position < getHeaderCount();
    }

    public boolean isLeadingStatic(int position) {
        // Tests a view type, not a position: true for registered header types.
        return position < holderIndex.getHeaderCount() + Integer.MIN_VALUE;
    }

    public boolean isFooter(int position, int dataCount) {
        // With no headers and no data every position counts as a footer; otherwise positions from
        // header count plus data count onward do.
        return (getHeaderCount() + dataCount) == 0 || position > getHeaderCount() + dataCount - 1;
    }

    public boolean isTrailingStatic(int position) {
        // Like isLeadingStatic, a view type test over the registered footer range.
        return position >= -2047483648  && position < holderIndex.getFooterCount() - 2047483648;
    }

    class HolderIndex {
        ArrayList<AttachmentViewHolder> headers = new ArrayList<>();
        ArrayList<AttachmentViewHolder> footers = new ArrayList<>();

        /**
         * Appends an unseen holder, so repeated calls for the same holder return the same index
         * and its type stays stable.
         */
        int indexOfHeader(AttachmentViewHolder header) {
            int index = headers.indexOf(header);
            if (index < 0) {
                headers.add(header);
                index = headers.size() - 1;
            }
            return index;
        }

        AttachmentViewHolder getHeader(int position) {
            return headers.get(position);
        }

        int getHeaderCount() {
            return headers.size();
        }

        int indexOfFooter(AttachmentViewHolder footer) {
            int index = footers.indexOf(footer);
            if (index < 0) {
                footers.add(footer);
                index = footers.size() - 1;
            }
            return index;
        }

        AttachmentViewHolder getFooter(int position) {
            return footers.get(position);
        }

        int getFooterCount() {
            return footers.size();
        }
    }
}
