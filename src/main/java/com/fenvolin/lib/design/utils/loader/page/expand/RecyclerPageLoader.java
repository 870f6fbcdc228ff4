/*
 * Drives paging for a RecyclerView. Every scroll event checks whether the last completely visible
 * item is within two positions of the adapter's end and, if page state is 1, requests the next
 * page. init adds the footer as an adapter attachment whose click goes to tryLoadMore. Only
 * ListRecyclerAdapter and GroupRecyclerAdapter are accepted as adapters; LinearLayoutManager, the
 * superslim LayoutManager and StaggeredGridLayoutManager are the accepted layout managers, and
 * anything else throws.
 */
package com.fenvolin.lib.design.utils.loader.page.expand;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenvolin.lib.design.adapter.recycler.GroupRecyclerAdapter;
import com.fenvolin.lib.design.adapter.recycler.ListRecyclerAdapter;
import com.fenvolin.lib.design.adapter.recycler.attachment.AttachmentManager;
import com.fenvolin.lib.design.adapter.recycler.holders.AttachmentViewHolder;
import com.fenvolin.lib.design.adapter.recycler.superslim.LayoutManager;
import com.fenvolin.lib.design.utils.loader.page.PageLoader;

class RecyclerPageLoader extends PageLoader {

    RecyclerView recyclerView;

    protected RecyclerPageLoader(RecyclerView view) {
        super(view);
        recyclerView = view;
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Called from Builder.build after the footer is set, so getFooterView is non-null here; the
     * adapter must already be on the RecyclerView or this throws.
     */
    @Override
    protected void init() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                checkAndLoadMore();
            }
        });

        View view = getFooterView();
        // Full width and content height, so the footer spans the list as a RecyclerView child.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        AttachmentManager attachmentManager;
        if (adapter instanceof ListRecyclerAdapter) {
            attachmentManager = ((ListRecyclerAdapter) adapter).getAttachmentManager();
        } else if (adapter instanceof GroupRecyclerAdapter) {
            attachmentManager = ((GroupRecyclerAdapter) adapter).getAttachmentGroup();
        } else {
            if (adapter == null) {
                throw new RuntimeException("RecyclerView 必须设置Adapter ");
            } else {
                throw new RuntimeException("未知的Adapter " + adapter);
            }
        }
        // A footer click reaches tryLoadMore, which retries the next page after an error.
        attachmentManager.addFooter(new AttachmentViewHolder(recyclerView.getContext(), view) {
            @Override
            public void onItemClick(int position) {
                tryLoadMore();
            }
        });
    }

    private boolean checkAndLoadMore() {

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        int lastCompletelyPosition;
        int visibleItemCount;

        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = ((LinearLayoutManager) layoutManager);
            lastCompletelyPosition = llm.findLastCompletelyVisibleItemPosition();
            int firstPosition = llm.findFirstVisibleItemPosition();
            // A difference of positions, not a true count: 0 when the first visible item is also
            // the last complete one, as in an empty list, where both are -1.
            visibleItemCount = llm.findLastCompletelyVisibleItemPosition() - firstPosition;
        } else if (layoutManager instanceof LayoutManager) {
            LayoutManager llm = ((LayoutManager) layoutManager);
            lastCompletelyPosition = llm.findLastCompletelyVisibleItemPosition();
            int firstPosition = llm.findFirstVisibleItemPosition();
            visibleItemCount = lastCompletelyPosition - firstPosition;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager llm = ((StaggeredGridLayoutManager) layoutManager);
            // Each span reports its own positions; the furthest last complete position and the
            // nearest first visible one stand in for the whole grid.
            int[] tmp;
            tmp = new int[llm.getSpanCount()];
            llm.findLastCompletelyVisibleItemPositions(tmp);
            lastCompletelyPosition = findMax(tmp);

            tmp = new int[llm.getSpanCount()];
            llm.findFirstVisibleItemPositions(tmp);
            int firstPosition = findMin(tmp);

            visibleItemCount = lastCompletelyPosition - firstPosition;

        } else {
            throw new RuntimeException("没有被兼容的 LayoutManager! className: " + layoutManager.getClass().getName());
        }

        // Only a page state of 1 lets the next page load
        if (!isLoadState(1) && isEnabled() && !isPageState(-2) && !isPageState(2)
                && !isPageState(0) && !isPageState(-1)
                && visibleItemCount != 0 && lastCompletelyPosition + 2 >= recyclerView.getAdapter().getItemCount()) {
            // Example: 20 adapter items with position 18 completely visible gives 18 + 2 >= 20, so
            // the next page is requested; the move to state 2 blocks further requests until state
            // 1 is set again.
            requestState(2);

            return true;

        }
        return false;
    }

    @Override
    public boolean checkLoadMore() {
        return checkAndLoadMore();
    }

    /**
     * Seeds with the first element, so the array must be non-empty; the span arrays are sized by
     * getSpanCount.
     */
    private int findMin(int[] trr) {
        int min = trr[0];
        for (int value : trr) {
            if (value < min) {
                min = value;
            }
        }
        return min;
    }

    private int findMax(int[] arr) {
        int max = arr[0];
        for (int value : arr) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }


}
