/*
 * RecyclerView for a comment list that lays items out vertically from the bottom and pages in more
 * data through a LoadMoreCallback. A scroll listener asks the callback whether the last visible
 * position calls for more. Once it does, the listener blocks further requests until setHasMore is
 * called. Hiding the view remembers the first visible position, and showing it again scrolls back
 * there.
 */
package com.peltevan.direct.business.lv.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.live.base.util.common.helper.RecyclerHelper;

/**
 * @desc: 评论列表
 */
public class CommentRecycleView extends RecyclerView{
    public CommentRecycleView(Context context) {
        super(context);
        initLayoutAndScroll();
    }

    public CommentRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayoutAndScroll();
    }

    public CommentRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayoutAndScroll();
    }

    public final void initLayoutAndScroll(){

        // The true flag reverses the layout, so position 0 sits at the bottom edge.
        setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,true));
        addOnScrollListener(new OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(!hasMore){
                    return;
                }
                if(loading){
                    return;
                }
                if(requestCallBack == null){
                    return;
                }
                // Checked only when scrolling comes to rest, so a single fling triggers at most
                // one request.
                if (newState == SCROLL_STATE_IDLE && requestCallBack.shouldLoadMore(RecyclerHelper.getLastVisiblePosition(CommentRecycleView.this))) {
                    // Set before the request so that later idle events are ignored. Only
                    // setHasMore clears it, so the owner must call it after every load, failed
                    // ones included, or paging stops.
                    loading = true;
                    requestMore();
                }
            }
        });
    }


    public void requestMore(){
        if(requestCallBack == null){
            return;
        }
        requestCallBack.onLoadMore();
    }




    public boolean hasMore = true;
    public boolean loading = false;
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        this.loading = false;
    }

    @Override
    public void setVisibility(int visibility) {
        // A repeat call with the same visibility returns early, so a second hide does not
        // overwrite the saved position.
        if(getVisibility() == visibility){
            return;
        }
        if(visibility != INVISIBLE && visibility != GONE){
            if(pendingPosition >= 0){
                // The restore waits 50 ms, and the saved position is then reset to -1 so it is
                // used only once.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToPosition(pendingPosition);
                        pendingPosition = -1;
                    }
                }, 50);
            }
        }else{
            pendingPosition = RecyclerHelper.getFirstVisiblePosition(CommentRecycleView.this);
        }
        super.setVisibility(visibility);
    }
    public int pendingPosition = -1;
    public LoadMoreCallback requestCallBack;

    public void setRequestCallBack(LoadMoreCallback requestCallBack){
        this.requestCallBack = requestCallBack;
    }

    public static interface LoadMoreCallback{
        public void onLoadMore();
        boolean shouldLoadMore(int lastVisiblePos);
    }
}
