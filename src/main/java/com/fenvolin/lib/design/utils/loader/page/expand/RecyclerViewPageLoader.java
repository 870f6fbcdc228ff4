/*
 * Adds scroll-driven paging to a RecyclerView on top of PageLoader. onInit registers a scroll
 * listener and a footer view, so each scroll re-checks whether another page should load. The
 * footer comes from createFooterView and is attached through the adapter's attachment registry,
 * with clicks forwarded to handleFooterClick. shouldLoadMore reads visible positions from a
 * LinearLayoutManager or the superslim LayoutManager and calls loadPage(2) when the loader's state
 * checks pass and the last visible item is near the end; shouldAutoLoad reuses that check.
 */
package com.fenvolin.lib.design.utils.loader.page.expand;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.design.core.adapter.recycler.SlimAdapter;
import app.common.design.core.adapter.recycler.RecyclerAdapter;
import app.common.design.core.adapter.recycler.attachment.AttachmentRegistry;
import app.common.design.core.utils.loader.page.PageLoader;

import com.fenvolin.lib.design.adapter.recycler.holders.AttachmentViewHolder;
import com.fenvolin.lib.design.adapter.recycler.superslim.LayoutManager;

public class RecyclerViewPageLoader extends PageLoader {

    public RecyclerView recyclerView;

    public RecyclerViewPageLoader(RecyclerView recyclerView) {
        super(recyclerView);
        this.recyclerView = recyclerView;
        // Tells RecyclerView that adapter content changes do not change its own size, letting it
        // skip relayout of itself on item updates.
        this.recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onInit() {
        // Only onScrolled does work; every scroll event may start a load, held back by the loading
        // and pending checks in shouldLoadMore.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                shouldLoadMore();
            }
        });
        View footerView = createFooterView();

        // Full width and content height so the footer lays out as a normal RecyclerView child.
        footerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        AttachmentRegistry attachmentRegistry;
        // recyclerView adapter支持的类型
        if (adapter instanceof RecyclerAdapter) {
            attachmentRegistry = ((RecyclerAdapter)adapter).getAttachmentRegistry();
        } else if (adapter instanceof SlimAdapter){
            attachmentRegistry = ((SlimAdapter)adapter).getAttachmentRegistry();
        } else {
            // The adapter must be set before onInit and be a RecyclerAdapter or SlimAdapter; any
            // other case fails at once.
            if (adapter == null) {
                throw new RuntimeException("RecyclerView 必须设置Adapter ");
            } else {
                throw new RuntimeException("未知的Adapter " + adapter);
            }
        }

        // The footer becomes an adapter attachment, so it is bound and clicked like an item, and
        // its clicks go to handleFooterClick.
        attachmentRegistry.addAttachment(new AttachmentViewHolder(recyclerView.getContext(), footerView) {
            @Override
            public void onItemClick(int position) {
                handleFooterClick();
            }
        });
    }

    /**
     * Returns true only when it actually started loadPage, false for every other state.
     */
    public final boolean shouldLoadMore() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int lastVisiblePosition, firstVisiblePosition, visibleItemCount;

        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayout = (LinearLayoutManager) layoutManager;
            lastVisiblePosition = linearLayout.findLastVisibleItemPosition();
            firstVisiblePosition = linearLayout.findFirstVisibleItemPosition();
            // With nothing visible both positions are RecyclerView.NO_POSITION (-1), giving 0; a
            // single visible item also gives 0, which blocks loading below.
            visibleItemCount = linearLayout.findLastVisibleItemPosition() - firstVisiblePosition;
        } else if (layoutManager instanceof LayoutManager){
            LayoutManager superSlimManager = (LayoutManager) layoutManager;
            lastVisiblePosition = superSlimManager.getLastVisible();
            firstVisiblePosition = superSlimManager.getFirstVisible();
            visibleItemCount = lastVisiblePosition - firstVisiblePosition;
        } else {
            // A layout manager of any other type ends setup of the check with an exception.
            throw new RuntimeException("没有被兼容的 LayoutManager! className: " + layoutManager.getClass().getName());
        }

        // 在此判断是否自动加载
        // 1. 没有可见的数据的时候，获取不了firstVisiblePosition
        // 2. 如果可见的end位置在最后一个元素后的2个位置内，就可以触发加载了
        if (!isLoading(1)
                && hasMoreData()
                && !(isPending(-2) ||
                isPending(2))
                && !isPending(0)
                && !isPending(-1)
                && visibleItemCount != 0
                && (lastVisiblePosition + 2 >= recyclerView.getAdapter().getItemCount())) {
            // With 20 items, last visible 18 gives 18 + 2 = 20 >= 20 and loads; last visible 17
            // gives 19 and does not.
            loadPage(2);
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldAutoLoad() {
        // PageLoader's automatic load decision uses the same scroll rule, so calling this may
        // itself start a load.
        return shouldLoadMore();
    }

}
