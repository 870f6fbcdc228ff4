/*
 * Shows an endless, swipeable carousel of adapter pages that advances on its own. Every page is a
 * full-size child, and the scroll offset has no bounds: page n lies at scrollX n × width, and
 * toRealIndex wraps any page number onto a child index. Each scrollTo calls layoutPages, which
 * re-places the children from the floor page rightwards so the strip seems to wrap. Drags scroll
 * directly, and releases settle to a page through the scroller driven by computeScroll. Listeners
 * get the state, the scroll fraction and the selection. A posted runnable advances one page per
 * interval while the view is attached, visible, untouched and has more than one page.
 */
package com.fenvolin.lib.design.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.VelocityTrackerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ScrollerCompat;

import com.fenvolin.lib.design.utils.DisplayUtils;

import java.util.List;

/**
 * 轮播图
 *
 */

public class BannerView extends FrameLayout {

    private int scrollState;

    /**
     * Quintic ease-out, (t-1)^5 + 1: it rises from 0 to 1 and already reaches 0.96875 at t 0.5, so
     * a settle starts fast and slows near its end.
     */
    private static final Interpolator SCROLL_INTERPOLATOR = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0F;
            return t * t * t * t * t + 1.0F;
        }
    };

    /**
     * Upper bound that clamps the settle time computed in smoothScrollToPage.
     */
    private static final int MAX_SETTLE_DURATION = 600; // ms

    private static final int MIN_SETTLE_DURATION = 0; // ms

    /**
     * Set on attach; the next onLayout then reports the starting scroll position to listeners once
     * and clears the flag.
     */
    private boolean needsLayout = true;

    /**
     * The rounded page number at touch down; a fling is resolved relative to it.
     */
    private int downPage;

    private VelocityTracker velocityTracker;

    /**
     * Delay between automatic advances, and also the wait before the first advance after
     * startAutoPlay.
     */
    private int autoPlayIntervalMs = 3000;

    private BannerAdapter adapter;

    private ScrollerCompat scroller;

    private boolean dragging;

    private int touchSlop;

    private float downX;

    private float lastX;

    private int activePointerId;

    private int minFlingVelocity;

    private int maxFlingVelocity;

    /**
     * A settle closer than this to its end is treated as finished when a new touch lands.
     */
    private int pageSnapDistance;

    private boolean scrollLocked;

    /**
     * Keeps startAutoPlay from posting once the view has left the window.
     */
    private boolean detached;

    private List<OnPageChangeListener> pageChangeListeners;

    private OnPageClickListener pageClickListener;

    private int targetPage;


    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        scroller = ScrollerCompat.create(getContext(), SCROLL_INTERPOLATOR);

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // The paging slop: a drag starts only after this much horizontal travel from the down
        // point.
        touchSlop = configuration.getScaledPagingTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        pageSnapDistance = DisplayUtils.dpToPx(context, 2.0F);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Clearing detached first lets startAutoPlay post again, and needsLayout makes the next
        // onLayout announce the position.
        detached = false;
        needsLayout = true;

        layoutPages();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        // Without this, the posted runnable would stay scheduled after detach.
        cancelAutoPlay();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Auto play runs only while the view is visible; hiding it drops the pending advance.
        if (visibility == VISIBLE) {
            startAutoPlay();
        } else {
            cancelAutoPlay();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // FrameLayout places every child at the origin; layoutPages then moves each one to its
        // page slot around the current scroll.
        super.onLayout(changed, l, t, r, b);
        if (adapter == null) {
            return;
        }

        layoutPages();
        if (needsLayout) {
            onScrollChanged(getScrollX(), 0, 0, 0);
        }
        needsLayout = false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Example: width 100 and scrollX 250 give floor page 2, offset 50 and fraction 0.5. The
        // page is reported as its wrapped child index, so with 3 children page 5 is reported as 2.
        int page = getFloorPage();
        int curPage = page * this.getWidth();
        int offset = Math.abs(curPage - l);

        float positionOffset = (float) offset / this.getWidth();
        dispatchPageScrolled(toRealIndex(page), positionOffset);
    }

    /**
     * Any adapter change rebuilds all pages, re-places them and restarts the auto-play timer.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            refreshBanner();
        }

        @Override
        public void onInvalidated() {
            refreshBanner();
        }

        private void refreshBanner() {
            populateViews(true);
            layoutPages();
            startAutoPlay();
        }
    };

    /**
     * Each position receives the child at the same index as convertView. Returning that same view
     * keeps it; returning a different one replaces it at that index. With remove set, all children
     * are gone first, so getChildAt yields null, and every position is given a null convertView.
     * Layout params are always forced to MATCH_PARENT.
     */
    private void populateViews(boolean remove) {
        if (remove) {
            removeAllViews();
        }

        if (adapter == null || adapter.getCount() == 0) {
            return;
        }

        for (int position = 0; position < adapter.getCount(); position++) {
            View oldView = getChildAt(position);
            View newView = adapter.getView(LayoutInflater.from(getContext()), this, oldView,
                    position);

            // An adapter must never return null for a position.
            if (newView == null) {
                throw new NullPointerException(
                        "index:" + position + " onCreateTagView is null");
            }

            if (oldView != newView) {
                View cur = newView;
                removeView(oldView);
                ViewGroup.LayoutParams lp = convertLayoutParams(cur.getLayoutParams());
                addView(newView, position, lp);
            }
        }
    }

    /**
     * Example with 3 children and width 100: scrollX 250 gives floor page 2, so child 2 goes to x
     * 200, child 0 to 300 and child 1 to 400. scrollX -50 gives floor page -1, putting child 2 at
     * -100, child 0 at 0 and child 1 at 100. Margins shrink each page inside its slot.
     */
    private void layoutPages() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }

        final int floorPage = (int) Math.floor((float) getScrollX() / getWidth());

        for (int i = 0; i < childCount; i++) {
            int position = floorPage + i;
            View child = getChildAt(toRealIndex(position));
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

            int left = getWidth() * floorPage + getWidth() * i + lp.leftMargin;
            int top = lp.topMargin;
            int right = left + getWidth() - lp.leftMargin - lp.rightMargin;
            int bottom = getHeight() - lp.bottomMargin;
            child.layout(left, top, right, bottom);
        }
    }

    /**
     * Ends a gesture: clears the drag and pointer state, releases the velocity tracker and
     * restarts the auto-play timer that stopScroll cancelled.
     */
    private void resetTouch() {
        dragging = false;
        downX = 0;
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }

        startAutoPlay();
    }

    private int toRealIndex(int position) {
        int count = getChildCount();
        if (count == 0) {
            return 0;
        }
        // Java's remainder keeps the sign of the dividend, so negative pages are shifted up. With
        // 3 children, -1 % 3 is -1 and maps to 2; -4 also maps to 2.
        int index = position % count;
        if (index < 0) {
            index = count - Math.abs(index);
        }
        return index;
    }

    private int getFloorPage() {
        return (int) Math.floor((float) getScrollX() / getWidth());
    }

    /**
     * The nearest page to the scroll offset; the width check keeps a view that has not been laid
     * out yet at page 0.
     */
    private int getRoundedPage() {
        if (getWidth() == 0) {
            return 0;
        }
        return Math.round((float) getScrollX() / getWidth());
    }

    private int getCurrentPage() {
        final int page = getRoundedPage();
        return toRealIndex(page);
    }

    /**
     * page is an unbounded page number, not a child index, and dx is its distance from the current
     * scroll. With a nonzero velocity, the time comes from distance and speed: width 1000 and dx
     * 500 give ratio 0.5, sinInfluence 0 and distance 500, and at 2000 px/s that is 4 × 250 = 1000
     * ms, clamped to 600. Without a velocity, a target one page away takes (1 + 1) × 100 = 200 ms.
     * The selection is announced when the settle starts, not when it ends.
     */
    private void smoothScrollToPage(int page, int velocity) {
        if (adapter == null) {
            return;
        }

        final int startX = getScrollX();
        final int dx = getWidth() * page - getScrollX();
        final int duration;

        if (Math.abs(velocity) > 0) {
            // Calculate the duration of the scroll automatically
            final int pageTouchedSize = getWidth();
            final int pageSize = getWidth();
            final int halfPageSize = pageSize / 2;
            final float distanceRatio = Math.min(1f, 1.0f * Math.abs(dx) / pageTouchedSize);
            final float distanceInfluenceForSnapDuration = sinInfluence(distanceRatio);
            final float distance =
                    halfPageSize + halfPageSize * distanceInfluenceForSnapDuration;
            duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
        } else {
            final float pageDelta = ((float) Math.abs(dx)) / (1 * getWidth());
            duration = (int) ((pageDelta + 1) * 100);
        }
        int finalScrollDuration = Math.max(MIN_SETTLE_DURATION, Math.min(duration, MAX_SETTLE_DURATION));
        scroller.startScroll(startX, 0, dx, 0, finalScrollDuration);
        setScrollState(SCROLL_STATE_SETTLING);
        ViewCompat.postInvalidateOnAnimation(this);
        dispatchPageSelected(toRealIndex(page));
        targetPage = toRealIndex(page);
    }

    /**
     * Halts any settle and the pending automatic advance; resetTouch restarts the timer when the
     * gesture ends.
     */
    private void stopScroll() {
        scroller.abortAnimation();
        cancelAutoPlay();
    }

    /**
     * Cancelling before posting keeps at most one advance pending, so repeated calls only restart
     * the interval.
     */
    public void startAutoPlay() {
        if (detached) {
            return;
        }

        if (getVisibility() != VISIBLE) {
            return;
        }

        if (adapter == null) {
            return;
        }

        if (isScrollLocked()) {
            cancelAutoPlay();
            return;
        }

        cancelAutoPlay();
        postDelayed(autoPlayRunnable, autoPlayIntervalMs);
    }

    /**
     * Always moves one page forward from the nearest page, with the no-velocity settle time, and
     * then reschedules itself.
     */
    private Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            cancelAutoPlay();
            final int page = getRoundedPage();
            smoothScrollToPage(page + 1, 0);
            startAutoPlay();
        }
    };

    public void cancelAutoPlay() {
        removeCallbacks(autoPlayRunnable);
    }

    /**
     * When the tracked finger lifts, tracking moves to the other of the first two pointers. The
     * velocity history is cleared so a later fling is not computed from two fingers.
     */
    private void handlePointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastX = MotionEventCompat.getX(ev, newPointerIndex);
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    /**
     * Negative for ratios below 0.5, zero at 0.5 and positive above; smoothScrollToPage uses it to
     * shorten or stretch the effective settle distance around half a page.
     */
    float sinInfluence(float x) {
        return (float) Math.sin((float) ((x - 0.5f) * 0.4712389167638204));
    }

    private void requestParentDisallowIntercept(boolean disallow) {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * Every page is forced to fill the banner, whatever size the XML asked for.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        final LayoutParams lp = super.generateLayoutParams(attrs);
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;
        return lp;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        final LayoutParams lp = super.generateDefaultLayoutParams();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;
        return lp;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return convertLayoutParams(p);
    }

    /**
     * A null input falls back to the default params, which are also forced to MATCH_PARENT.
     */
    protected LayoutParams convertLayoutParams(ViewGroup.LayoutParams p) {
        LayoutParams lp;
        if (p != null) {
            lp = (LayoutParams) super.generateLayoutParams(p);
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
        } else {
            lp = generateDefaultLayoutParams();
        }
        return lp;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When locked, the banner never takes touches away from its children.
        if (isScrollLocked()) {
            return super.onInterceptTouchEvent(ev);
        }

        final int action = MotionEventCompat.getActionMasked(ev);
        // A gesture that ended without being intercepted leaves no drag state behind.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            resetTouch();
            return false;
        }

        Log.d("BannerView", "onInterceptTouchEvent x : " + ev.getX());

        switch (action & MotionEventCompat.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                final int pointerIndex = MotionEventCompat
                        .findPointerIndex(ev, activePointerId);
                if (pointerIndex == -1) {
                    break;
                }
                final float x = MotionEventCompat.getX(ev, pointerIndex);
                final int deltaX = (int) (x - downX);

                // Horizontal travel past the slop from the down point turns the gesture into a
                // drag. Returning true below then takes it from the child, and ancestors are
                // stopped from intercepting.
                if (!dragging) {
                    final int xDiff = Math.abs(deltaX);
                    if (xDiff > touchSlop) {
                        requestParentDisallowIntercept(true);
                        dragging = true;
                        setScrollState(SCROLL_STATE_DRAGGING);
                    }
                }

                lastX = x;
                break;

            case MotionEvent.ACTION_DOWN:
                final int index = MotionEventCompat.getActionIndex(ev);
                lastX = downX = ev.getX();
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                downPage = getRoundedPage();

                // A touch on an idle banner, or on a settle that is nearly done, jumps straight to
                // the settle target and lets the child receive a tap. A touch on a settle still in
                // flight catches it at once as a drag.
                if (scrollState != SCROLL_STATE_SETTLING
                        || Math.abs(scroller.getFinalX() - scroller.getCurrX()) <= pageSnapDistance) {
                    scrollTo(scroller.getFinalX(), 0);
                    dragging = false;
                } else {
                    dragging = true;
                    setScrollState(SCROLL_STATE_DRAGGING);
                    layoutPages();
                }

                // In either case the animation and auto play stop until resetTouch.
                stopScroll();
                break;

            case MotionEventCompat.ACTION_POINTER_UP:
                handlePointerUp(ev);
                break;
        }

        return dragging;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final boolean actionLocked = isScrollLocked();

        final int action = MotionEventCompat.getActionMasked(ev);
        setDuplicateParentStateEnabled(true);

        // A locked banner gets no velocity tracker and neither scrolls nor settles, but ACTION_UP
        // still reports taps.
        if (!actionLocked) {
            // 处理滚动
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
        }

        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }

        Log.d("BannerView", "onTouchEvent x : " + ev.getX());

        switch (action & MotionEvent.ACTION_MASK) {
            // 按下
            case MotionEvent.ACTION_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                // Remember where the motion event started
                stopScroll();
                lastX = downX = ev.getX();
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                downPage = getRoundedPage();

                break;
            }

            case MotionEventCompat.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                lastX = MotionEventCompat.getX(ev, index);
                downPage = getRoundedPage();
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }

            case MotionEventCompat.ACTION_POINTER_UP: {
                handlePointerUp(ev);
                lastX = MotionEventCompat
                        .getX(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = MotionEventCompat
                        .findPointerIndex(ev, activePointerId);
                if (pointerIndex == -1) {
                    break;
                }
                final float x = MotionEventCompat.getX(ev, pointerIndex);

                if (!actionLocked) {
                    final int deltaX = (int) (x - downX);

                    if (!dragging) {
                        final int xDiff = Math.abs(deltaX);
                        if (xDiff > touchSlop) {
                            dragging = true;
                            requestParentDisallowIntercept(true);
                            setScrollState(SCROLL_STATE_DRAGGING);
                        }
                    }

                    if (dragging) {
                        Log.d("BannerView", "mLastMotionX : " + lastX + " , x : " + x + " = " + (lastX - x));
                        // A finger moving left makes lastX - x positive, which increases scrollX
                        // and brings the next page in; scrollTo re-places the pages.
                        scrollBy((int) (lastX - x), 0);
                    }
                }

                lastX = x;

                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Without a fast enough fling, the banner settles on the nearest page.
                int page = getRoundedPage();
                if (!actionLocked) {
                    // Never null here: the tracker was created at the top of this call whenever
                    // the banner is unlocked.
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int initialVelocity = (int) VelocityTrackerCompat
                            .getXVelocity(velocityTracker, activePointerId);

                    // A fling moves at most one page from downPage. Example: downPage 3 with
                    // scrollX 330 and width 100 first predicts 4. A leftward velocity of -1500
                    // keeps 4, while a rightward +1500 contradicts the prediction and falls back
                    // to 3.
                    if (Math.abs(initialVelocity) > minFlingVelocity) {
                        int predictPage;
                        if (downPage < (float) getScrollX() / getWidth()) {
                            predictPage = downPage + 1;
                        } else {
                            predictPage = downPage - 1;
                        }

                        if (initialVelocity > 0 && predictPage < downPage) {
                            predictPage = downPage - 1;
                        } else if (initialVelocity < 0 && predictPage > downPage) {
                            predictPage = downPage + 1;
                        } else {
                            predictPage = downPage;
                        }
                        page = predictPage;
                    }

                    // Runs even after a slow release, so the banner always ends on a whole page.
                    smoothScrollToPage(page, initialVelocity);
                }

                // A release that never became a drag counts as a click on the current page, which
                // is reported as its child index.
                if (!dragging && action == MotionEvent.ACTION_UP) {
                    if (pageClickListener != null && adapter != null) {
                        playSoundEffect(android.view.SoundEffectConstants.CLICK);
                        pageClickListener.onPageClick(getCurrentPage());
                    }
                }

                resetTouch();
                break;
            }
        }

        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Every scroll, whether from a drag or the scroller, re-places the pages so the wrapping keeps
     * up.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        layoutPages();
    }

    @Override
    public void computeScroll() {
        // Advances the settle one frame at a time and keeps requesting frames until it ends; the
        // first call after the end drops SETTLING back to IDLE.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            final int oldX = getScrollX();
            final int x = scroller.getCurrX();

            if (oldX != x) {
                scrollTo(x, 0);
            }
            // Keep on drawing until the animation has finished.
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (scrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    /**
     * A repeated state is ignored, so listeners hear each change only once.
     */
    void setScrollState(int newState) {
        if (scrollState == newState) {
            return;
        }

        scrollState = newState;
        dispatchScrollStateChanged(newState);
    }

    /**
     * A null listener list, or a null entry in it, is skipped; listeners are read by index.
     */
    private void dispatchPageScrolled(int position, float percentage) {
        if (null != pageChangeListeners) {
            int size = pageChangeListeners.size();
            for (int index = 0; index < size; index++) {
                OnPageChangeListener listener = pageChangeListeners.get(index);
                if (null != listener) {
                    listener.onPageScrolled(this, position, percentage);
                }
            }
        }
    }

    private void dispatchPageSelected(int position) {
        if (null != pageChangeListeners) {
            int size = pageChangeListeners.size();
            for (int index = 0; index < size; index++) {
                OnPageChangeListener listener = pageChangeListeners.get(index);
                if (null != listener) {
                    listener.onPageSelected(this, position);
                }
            }
        }
    }

    private void dispatchScrollStateChanged(int state) {
        if (null != pageChangeListeners) {
            int size = pageChangeListeners.size();
            for (int index = 0; index < size; index++) {
                OnPageChangeListener listener = pageChangeListeners.get(index);
                if (null != listener) {
                    listener.onScrollStateChanged(this, state);
                }
            }
        }
    }

    /**
     * A banner that has an adapter but at most one page neither scrolls, settles nor auto plays.
     * Without an adapter, only the explicit flag applies.
     */
    public boolean isScrollLocked() {
        return scrollLocked
                || adapter != null && getChildCount() <= 1;
    }

    /**
     * Indicates that the pager is in an idle, settled state. The current page is fully in view and
     * no animation is in progress.
     */
    public static final int SCROLL_STATE_IDLE = 0;

    /**
     * Indicates that the pager is currently being dragged by the user.
     */
    public static final int SCROLL_STATE_DRAGGING = 1;

    /**
     * Indicates that the pager is in the process of settling to a final position.
     */
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * getView receives the current child for that position, or null, as convertView and must
     * return a non-null view; returning convertView keeps that child.
     */
    public static abstract class BannerAdapter {

        public abstract int getCount();

        public abstract View getView(LayoutInflater inflater, ViewGroup container, View convertView, int position);
    }

    /**
     * 点击回调
     */
    public interface OnPageClickListener {
        void onPageClick(int page);
    }

    /**
     * 轮播图页码
     */
    public interface OnPageChangeListener {

        void onScrollStateChanged(BannerView bannerView, int state);

        void onPageScrolled(BannerView bannerView, int position, float percentage);

        /**
         * page is the wrapped child index of the settle target.
         */
        void onPageSelected(BannerView bannerView, int page);
    }
}
