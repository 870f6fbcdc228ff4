/*
 * A ViewPager that, after its first layout, records scrollable ancestors (ViewPager, ScrollView,
 * HorizontalScrollView, ListView) and blocks them from intercepting touches while it works out a
 * drag's direction. A vertical drag releases the ancestors. A horizontal drag keeps them blocked,
 * except when dragging right on the first page or left on the last. Subclasses can hook the start
 * and end of each gesture.
 */
package com.fenvolin.weishop.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class InterceptTouchViewPager extends ViewPager {

    private List<ViewGroup> scrollParents;
    private float touchSlop = ViewConfiguration.getTouchSlop();
    private float downX;
    private float downY;
    private boolean intercepting;

    public InterceptTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The ancestor list is built only once, so ancestors added after the first layout are not
        // recorded.
        if(scrollParents == null) {
            scrollParents = new ArrayList<>();
            ViewParent parent = getParent();
            while (parent != null) {
                if(parent instanceof ViewPager || parent instanceof ScrollView
                        || parent instanceof HorizontalScrollView || parent instanceof ListView) {
                    scrollParents.add((ViewGroup) parent);
                }
                parent = parent.getParent();
            }
        }
    }

    private void requestDisallowParents(boolean disallow) {
        if(scrollParents != null) {
            for(ViewGroup parent : scrollParents) {
                parent.requestDisallowInterceptTouchEvent(disallow);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The pager handles the event first; the code below only changes what the ancestors may
        // intercept.
        boolean ret = super.dispatchTouchEvent(ev);
        if(scrollParents == null || scrollParents.isEmpty()) {
            return ret;
        }
        PagerAdapter adapter = getAdapter();
        // With at most one page there is nothing to swipe, so the ancestors are released.
        if (adapter == null || adapter.getCount() <= 1) {
            requestDisallowParents(false);
            return ret;
        }
        int action = ev.getAction();
        // once the drag direction is decided, later events only finish the drag
        if (action != MotionEvent.ACTION_DOWN && intercepting) {
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                onDragEnd();
            }
            return ret;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onDragStart();
                requestDisallowParents(true);
                downX = ev.getX();
                downY = ev.getY();
                intercepting = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float xMove = ev.getX() - downX;
                float yMove = ev.getY() - downY;
                // Example with slop 8: moves (5, 10) count as vertical and release the ancestors;
                // (10, 10) is not vertical and counts as horizontal.
                if (Math.abs(yMove) > Math.abs(xMove) && Math.abs(yMove) >= touchSlop) {
                    intercepting = true;
                    requestDisallowParents(false);
                } else if (Math.abs(xMove) >= touchSlop) {
                    intercepting = true;
                    // Pages in the middle keep the ancestors blocked for horizontal drags.
                    if (getCurrentItem() == 0) {
                        //当viewpager在第一页且内容向右滑动时，允许外部拦截，否则继续禁止外部拦截
                        if (xMove > 0) {
                            requestDisallowParents(false);
                        }
                    } else if (getCurrentItem() == getAdapter().getCount() - 1) {
                        //当viewpager在最后一页且内容向左滑动时，允许外部拦截，否则继续禁止外部拦截
                        if (xMove < 0) {
                            requestDisallowParents(false);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onDragEnd();
                // Each gesture ends by releasing the ancestors so the next touch starts fresh.
                requestDisallowParents(false);
                break;
        }
        return ret;
    }

    protected void onDragStart() {

    }

    protected void onDragEnd() {

    }

}
