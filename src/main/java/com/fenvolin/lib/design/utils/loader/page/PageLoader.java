/*
 * Coordinates pull-to-refresh and paged loading for a scrolling view. A refresh sets load state 1
 * and calls onRefresh, and setting load state 0 afterwards resets the page counter and rechecks
 * whether the next page is needed. Page state drives a footer that implements PageStateView:
 * requesting 2 calls onLoadMore with the next page number, and requesting 1 advances the counter.
 * Subclasses hook scrolling in init and decide in checkLoadMore when to request state 2.
 * Builder.build sets the footer and callback before init runs.
 */
package com.fenvolin.lib.design.utils.loader.page;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvolin.lib.design.DesignResources;
import com.fenvolin.lib.design.log.Logger;
import com.fenvolin.lib.design.utils.loader.page.expand.PageLoaderFactory;
import com.fenvolin.lib.design.widget.PageLoadFooterView;

public abstract class PageLoader {
    /**
     * Consulted only by tryLoadMore; with none set, hasMore counts as false.
     */
    public interface LoadCondition{
        boolean hasMore();
    }

    public static class Builder {
        private View view;
        private int initialState;
        private SwipeRefreshLayout swipeRefreshLayout;
        private View footerView;
        private PageLoadCallback loadCallback;
        /**
         * Rejects a null view; builder() passes an initialState of 0.
         */
        Builder(View view, int initialState) {
            if (view == null) {
                throw new IllegalArgumentException("recyclerView == null");
            }
            this.view = view;
            this.initialState = initialState;
        }

        public Builder setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
            this.swipeRefreshLayout = swipeRefreshLayout;
            return this;
        }

        public Builder setLoadCallback(PageLoadCallback loadCallback) {
            this.loadCallback = loadCallback;
            return this;
        }

        public PageLoader build() {
            PageLoader loader = PageLoaderFactory.create(view);
            loader.setSwipeRefreshLayout(swipeRefreshLayout);
            // Whatever footer is used must implement PageStateView, since setFooterView casts it.
            loader.setFooterView(footerView==null? new PageLoadFooterView(view.getContext()):footerView);
            loader.loadCallback = loadCallback;
            // Runs after the footer and callback are set, since the RecyclerView version reads the
            // footer here.
            loader.init();
            // Overrides the -1 set by the counter's constructor; it holds until a load state of 0
            // resets the counter.
            loader.pageCounter.page = initialState;
            return loader;
        }
    }

    private PageLoadCallback loadCallback;

    public static Builder builder(View view) {
        return new Builder(view, 0);
    }


    private SwipeRefreshLayout swipeRefreshLayout;
    private View footerView;
    private View contentView;

    // Footer page state: 2 requests the next page, 1 advances the page counter
    private int pageState = -2;
    // Load state: 1 while refreshing, 0 resets paging
    private int loadState = 0;

    private boolean enabled = true;
    /**
     * Whether the spinner shows while load state is 1; set from the animate argument of refresh.
     */
    private boolean refreshing;

    protected PageLoader(View view) {
        contentView = view;
    }

    private LoadCondition loadCondition;

    protected abstract void init();

    protected void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setColorSchemeColors(new int[]{swipeRefreshLayout.getResources().getColor(DesignResources.color.refresh_scheme)});
            this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A swipe refreshes with the spinner and with onRefresh notified.
                    refresh();
                }
            });
        }
    }

    /**
     * The footer must implement PageStateView or the cast fails; attach hands it this loader.
     */
    protected void setFooterView(View footerView) {
        this.footerView = footerView;
        ((PageStateView)this.footerView).attach(this);
    }

    public View getFooterView() {
        return footerView;
    }

    protected PageLoadCallback getLoadCallback() {
        return loadCallback;
    }

    public void setLoadState(int loadState) {
        setLoadStateNotify(loadState, true);
    }

    private void setLoadStateNotify(int loadState, boolean notify) {
        applyLoadState(loadState, notify);
    }

    private void applyLoadState(int loadState, boolean notify) {
        int oldState = this.loadState;
        this.loadState = loadState;
        if (loadState == 1) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
            // Notifies only on a transition into 1, so refresh calls made while already refreshing
            // don't call onRefresh again.
            if (oldState != loadState && getLoadCallback()!=null && notify) {
                getLoadCallback().onRefresh();
            }

        } else {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (loadState == 0) {
                pageCounter.reset();
                // Passing through -2 before 1 forces a change, so the step to 1 always runs: the
                // page goes from -1 to 0 and the footer shows loading, even if page state was
                // already 1.
                requestState(-2);
                requestState(1);
                if (enabled) {
                    // Posted so the check runs after the new items are laid out; a list that
                    // doesn't fill the screen then asks for page 1 without any scroll.
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            checkLoadMore();
                        }
                    });
                }
            }
        }
    }

    public boolean isLoadState(int loadState) {
        return this.loadState == loadState;
    }

    public void refresh() {
        refresh(true);
    }

    public void refresh(boolean animate) {
        refresh(animate, true);
    }

    /**
     * With autoFire false the loader enters load state 1 and shows the spinner but skips
     * onRefresh.
     */
    public void refresh(boolean animate, boolean autoFire) {
        setRefreshing(animate);
        setLoadStateNotify(1, autoFire);
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void requestState(int pageState) {
        // Only state 2 is gated, refused while disabled or refreshing; every other state passes
        // through.
        if(!isEnabled() && pageState == 2){
            Logger.error("loading is disable");
            return;
        }
        if(isLoadState(1) && pageState == 2){
            Logger.error("正在刷新");
            return;
        }
        updatePageState(pageState);
    }

    private void updatePageState(int pageState) {
        // Callbacks and footer updates fire only on a change, so requesting the current state
        // again does nothing.
        if (this.pageState != pageState) {
            if(pageState == 2){
                if(getLoadCallback()!=null) {
                    // Asks for the page after the current one without advancing it; the counter
                    // moves only when state 1 is entered.
                    getLoadCallback().onLoadMore(pageCounter.nextPage());
                }
            }else if(pageState == 1){
                pageCounter.increment();
            }
            dispatchState(pageState);
        }
        this.pageState = pageState;
    }

    public boolean isPageState(int pageState) {
        return this.pageState == pageState;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public abstract boolean checkLoadMore();

    private LoadCounter pageCounter = new LoadCounter();

    /**
     * Maps each page state to one footer method; other values leave the footer as it is.
     */
    private void dispatchState(int pageState){
        PageStateView pageStateView = (PageStateView) getFooterView();
        if(pageStateView == null){
            return;
        }
        if(pageState == 2){
            pageStateView.showLoadMore();
        }else if(pageState == 0){
            pageStateView.showContent();
        }else if(pageState == -1){
            pageStateView.showError();
        }else if(pageState == 1){
            pageStateView.showLoading();
        }else if(pageState == -2){
            pageStateView.showIdle();
        }
    }

    /**
     * Example: reset gives -1, the state 1 that follows a reset makes it 0, load-more then asks
     * for page 1, and the next state 1 makes it 1.
     */
    private class LoadCounter{
        int page;

        public LoadCounter() {
            reset();
        }

        void increment(){
            page++;
        }

        int nextPage(){
            return page+1;
        }

        void reset(){
            page = -1;
        }
    }

    /**
     * With no LoadCondition, hasMore is false, so a footer click while in the error state (-1)
     * asks again for the next page.
     */
    protected boolean tryLoadMore() {
        boolean hasMore = loadCondition!=null && loadCondition.hasMore();

        if (!hasMore && isPageState(-1)) {
            requestState(2);
        }
        return hasMore;
    }

}
