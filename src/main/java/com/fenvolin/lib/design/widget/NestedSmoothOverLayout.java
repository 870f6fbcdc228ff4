/*
 * A vertical LinearLayout that stacks a header (the over view) above a nested view and shares one
 * vertical scroll between its own offset and a scrollable descendant of the nested view. Deltas
 * arrive from three paths: nested scrolling children (onNestedPreScroll), its own drag
 * (onTouchEvent via scrollBy) and fling frames (computeScroll). All of them pass through
 * scrollInternal. That method first offers each delta to this layout's own nested scrolling
 * parent, then moves the layout between 0 and the header's height, and hands any remainder to the
 * target. dispatchTouchEvent tracks velocity and starts flings on release, and draw paints edge
 * glows. Both view ids must be given as XML attributes.
 */
package com.fenvolin.lib.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.core.os.ParcelableCompat;
import androidx.core.os.ParcelableCompatCreatorCallbacks;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import androidx.core.widget.EdgeEffectCompat;
import androidx.core.widget.NestedScrollView;
import androidx.core.widget.ScrollerCompat;
import androidx.customview.view.AbsSavedState;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.fenvolin.lib.design.DesignResources;
import com.fenvolin.lib.design.log.Logger;

public class NestedSmoothOverLayout extends LinearLayout implements NestedScrollingChild,
        NestedScrollingParent {

    /**
     * Resource ids from the XML attributes; -1 means the attribute is absent, which the
     * constructor rejects.
     */
    private int overViewId;
    private int nestViewId;

    private View overView;
    private View nestView;

    // cached nested scrolling target, also set when a nested scroll starts
    private View nestedTarget;

    // startNestedScroll
    private int totalScrollDelta;
    /**
     * Set by scrollInternal once the unconsumed delta added up during a touch reaches touchSlop;
     * it gates flings and the x pinning in dispatchTouchEvent, and resetTouch clears it.
     */
    private boolean slopPassed;

    // start fling
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Previous scroller y; computeScroll subtracts it from the current y to get a per-frame delta,
     * and abortScroll resets it to 0 because every fling starts at 0.
     */
    private int lastFlingY;

    // touch
    private boolean moved;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private float initialY;
    private float lastY;
    private float lastX;
    /**
     * Set in onInterceptTouchEvent when this layout takes over a drag itself, so the gesture's
     * later moves go to onTouchEvent.
     */
    private boolean isBeingDragged;

    // nested scroll
    private boolean nestedStarted;
    /**
     * True between onStartNestedScroll and onStopNestedScroll; while false, scrollInternal ignores
     * deltas when the target is a NestedSmoothSwipeRefreshLayout reporting isImageBelowThreshold.
     */
    private boolean scrollAccepted;

    /**
     * In mode 0, once the header is fully scrolled away and the target is not at its top,
     * scrollInternal sends deltas to the target instead of moving this layout; other values skip
     * that branch.
     */
    private int mode = 0;

    private final ScrollerCompat scroller;
    private final NestedScrollingParentHelper parentHelper;
    private final NestedScrollingChildHelper childHelper;

    public NestedSmoothOverLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Quintic ease-out, f(t) = (t-1)^5 + 1: f(0)=0, f(1)=1 and f(0.5)=0.96875, so flings move fast
     * at first and settle slowly.
     */
    static final Interpolator interpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    /**
     * 设置模式
     */
    public void setMode(int mode) {
        // Only stores the value; scrollInternal reads it on the next delta.
        this.mode = mode;
    }

    public View getOverView() {
        return overView;
    }

    public View getNestView() {
        return nestView;
    }

    public NestedSmoothOverLayout(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, DesignResources.Styleable.NestedSmoothOverLayout, defStyle, 0);
        overViewId = a.getResourceId(DesignResources.Styleable.NestedSmoothOverLayout_overViewId, -1);
        nestViewId = a.getResourceId(DesignResources.Styleable.NestedSmoothOverLayout_nestViewId, -1);
        setMode(a.getInt(DesignResources.Styleable.NestedSmoothOverLayout_mode, 0));
        a.recycle();

        // Without this, draw would be skipped for a ViewGroup and the edge glows would never
        // paint.
        setWillNotDraw(false);
        setOrientation(VERTICAL);
        parentHelper = new NestedScrollingParentHelper(this);
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);

        // The fading-edge flag acts as the switch that pullEdges and draw check for glows, while a
        // zero length keeps the ordinary fade invisible.
        setVerticalFadingEdgeEnabled(true);
        setFadingEdgeLength(0);

        // 检查 overViewId 和 nestViewId 是否指定
        if (overViewId == -1 || nestViewId == -1) {
            throw new IllegalArgumentException("必须指定 overViewId 和 nestViewId");
        }

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Uses the paging touch slop rather than the standard one.
        touchSlop = configuration.getScaledPagingTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();

        scroller = ScrollerCompat.create(getContext(), interpolator);

        topEdge = new EdgeEffectCompat(context);
        bottomEdge = new EdgeEffectCompat(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById searches all descendants; onMeasure compares direct children against these
        // two views. Making the header clickable lets it consume a DOWN, so the gesture's later
        // events still pass through this layout's onInterceptTouchEvent.
        overView = findViewById(overViewId);
        overView.setClickable(true);
        nestView = findViewById(nestViewId);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        Logger.error("onStartNestedScroll");
        // Accepts only when the scrolling descendant sits under the nest view, is a recognized
        // scroll type and asks for exactly the vertical axis. On acceptance it stops any fling,
        // starts this layout's own nested scroll toward its parent and caches the target.
        if (child == getNestView()) {// 只处理 nestedView 内的 child
            if (isNestedScrollType(target) && (axes == View.SCROLL_AXIS_VERTICAL)) {
                scrollAccepted = true;
                totalScrollDelta = 0;
                abortScroll();
                startNestedScroll(axes);
                nestedTarget = target;
                // If the target is another NestedSmoothOverLayout, this also turns off that
                // layout's glows, since its pullEdges and draw check the flag.
                nestedTarget.setVerticalFadingEdgeEnabled(false);
                nestedStarted = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStopNestedScroll(View target) {
        scrollAccepted = false;
        totalScrollDelta = 0;
        // stopNestedScroll is called only if onStartNestedScroll began one, keeping start and stop
        // paired.
        if (nestedStarted) {
            nestedStarted = false;
            stopNestedScroll();
        }
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        parentHelper.onNestedScrollAccepted(child, target, axes);

    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, final int[] consumed) {
        // internal=false, so scrollInternal never pushes leftover into the target here; the child
        // scrolls itself by whatever stays unconsumed in consumed[1].
        scrollInternal(dy, consumed, false);
        dy = consumed[1];
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

    }


    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Claiming every pre-fling stops nested children from flinging themselves; instead the
        // fling is started from dispatchTouchEvent using this layout's own velocity tracker.
        return true;
    }

    private boolean isNotSwipeRefresh() {
        View target = findNestedTargetView();
        // Used by pullEdges to keep the top glow off when the target is a SwipeRefreshLayout.
        return target == null || !(target instanceof SwipeRefreshLayout);
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }

    // Nested Scroll implements

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        // Opens this layout's own nested scroll with its parent, so an outer parent can take part
        // of each delta in scrollInternal before this layout does.
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                        int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    //Nested Scroll custom
    @Override
    public void scrollBy(int x, int y) {
        // internal=true: whatever this layout cannot take is pushed into the target. The x
        // argument is ignored.
        scrollInternal(y, new int[2], true);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Converts the absolute y into a delta from the current offset; clamping and nested
        // dispatch still apply.
        scrollInternal(y - getScrollY(), new int[2], true);
    }

    /**
     * consumed[1] is added to, not only overwritten, so callers pass zeroed arrays. The order is:
     * parent pre-scroll, slop accounting, the mode 0 redirect, clamping to [0, range], own scroll,
     * then reporting to the parent and passing leftover to the target.
     */
    void scrollInternal(int dy, int[] consumed, boolean internal) {
        final View target = findNestedTargetView();

        if (!scrollAccepted && target != null && target instanceof NestedSmoothSwipeRefreshLayout
                && ((NestedSmoothSwipeRefreshLayout) target).isImageBelowThreshold()) {
            return;
        }

        final int[] scrollConsumed = new int[2];
        // If the outer parent takes the whole delta, nothing is left for this layout or the
        // target.
        if (dispatchNestedPreScroll(0, dy, scrollConsumed, null)) {
            consumed[1] = scrollConsumed[1];
            if (consumed[1] == dy) {
                return;
            }
        }

        int unconsumed = dy - consumed[1];

        // Counted only while a touch is in progress. With touchSlop 16 and deltas 5, 6 and 7, the
        // total reaches 18 on the third delta and slopPassed turns true.
        if (hasVelocityTracker() && !slopPassed) {
            totalScrollDelta+=unconsumed;
            if(touchSlop <= Math.abs(totalScrollDelta)) {
                slopPassed=true;
            }
        }

        final int range = computeVerticalScrollRange();
        final int oldScrollY = getScrollY();
        // Header fully hidden and list mid-way: the delta scrolls the list, unless the list is at
        // its bottom and the bottom glow absorbs the pull. The layout's own offset stays at range.
        if (mode == 0 && oldScrollY == range && !isAtTop()) {
            if(!isAtBottom() || !pullEdges(unconsumed)) {
                if(internal && target != null) target.scrollBy(0, unconsumed);
            }
            return;
        }

        final int thisY = getScrollY();
        final int targetY = thisY + unconsumed;

        final int thisDy;
        // With range 300, an offset of 280 and a delta of +50, targetY is 330 and thisDy becomes
        // 20, reaching 300. With an offset of 10 and a delta of -25, targetY is -15 and thisDy
        // becomes -10, reaching 0.
        if (oldScrollY >= range && targetY >= range) {
            // 向上滑， 最底
            thisDy = 0;
        } else if (targetY > range) {
            // 向下滑，边界
            thisDy = unconsumed + (range - targetY); // = = unconsumed - (targetY - range);
        } else if (targetY < 0) {// top
            thisDy = unconsumed + (-targetY); // = = unconsumed - targetY;
        } else {
            thisDy = unconsumed;
        }

        if (thisDy != 0) {
            // super.scrollTo bypasses the overridden scrollTo, which would re-enter
            // scrollInternal.
            super.scrollTo(getScrollX(), oldScrollY + thisDy);
            consumed[1] += thisDy;
        }

        // dispatchNestedScroll returns false when no parent is taking part. In that case the
        // leftover goes to the target, but only for internal calls whose pre-scroll the parent
        // consumed nothing of.
        if(!dispatchNestedScroll(0, consumed[1], 0, unconsumed - thisDy, null)) {
            int leftover = unconsumed - thisDy;
            if(scrollConsumed[1]==0 && leftover!=0 && internal && target!=null) target.scrollBy(0, leftover);
        }
    }

    /**
     * The tracker exists from the first dispatched touch event until resetTouch, so true means a
     * gesture is in progress.
     */
    boolean hasVelocityTracker() {
        return velocityTracker != null;
    }


    private View findNestedTargetView() {
        Log.e("getNestedTargetView", "start getNestedTargetView");
        ViewGroup target;

        // The cached target is reused while it is still attached; it is cleared on release when no
        // fling runs, and in computeScroll once the fling ends with no touch active.
        if (nestedTarget == null || nestedTarget.getParent() == null) {
            if (getNestView() instanceof ViewPager) {
                target = null;
                ViewPager viewPager = (ViewPager) getNestView();
                // A page counts as current only when its left edge equals the pager's scrollX;
                // mid-swipe no page matches and null is returned.
                int currentItem = viewPager.getScrollX();

                for (int i = 0; i < viewPager.getChildCount(); i++) {
                    View child = viewPager.getChildAt(i);
                    if (viewPager.getChildAt(i).getLeft() == currentItem) {
                        // Pages and the nest view are cast to ViewGroup, so they must be
                        // ViewGroups.
                        target = (ViewGroup) child;
                        break;
                    }
                }

                if (target == null) {
                    return null;
                }
            } else {
                target = (ViewGroup) getNestView();
            }

            if (isNestedScrollType(target)) {
                nestedTarget = target;
            } else {
                nestedTarget = findNestedChild(target);
            }

            Log.e("getNestedTargetView", "finded mNestedTargetView " + nestedTarget);
        }

        Log.d("getNestedTargetView", "return mNestedTargetView " + nestedTarget);
        return nestedTarget;
    }

    /**
     * Depth-first, in child order, returning the first VISIBLE recognized view. A recognized view
     * that is not visible is skipped, but if it is a ViewGroup its own children are still
     * searched.
     */
    private View findNestedChild(ViewGroup parent) {
        View target = null;

        for (int i = 0; i < parent.getChildCount(); i++) {
            View childView = parent.getChildAt(i);

            if (isNestedScrollType(childView) && childView.getVisibility() == View.VISIBLE) {
                target = childView;
            } else if (childView instanceof ViewGroup) {// 递归查找
                target = findNestedChild((ViewGroup) childView);
            }

            if (target != null) {
                break;
            }
        }

        return target;
    }

    private final EdgeEffectCompat topEdge;
    private final EdgeEffectCompat bottomEdge;

    /**
     * diff is in pixels and is passed as a fraction of the height. From scrollInternal the offset
     * already equals range, so with range 300 and diff 40 the projection is 340 and the bottom
     * glow is pulled by 40/height when the target is at its bottom.
     */
    private boolean pullEdges(float diff) {
        if (diff == 0.0f) {
            return false;
        }

        if (!isVerticalFadingEdgeEnabled()) {
            return false;
        }

        int thisScrollY = (int) (getScrollY() + diff);

        try {
            if (thisScrollY < 0 && isNotSwipeRefresh()) {
                return topEdge.onPull(diff / getHeight());
            } else if (thisScrollY > computeVerticalScrollRange() && isAtBottom()) {
                return bottomEdge.onPull(diff / getHeight());
            }
        } finally {
            // Redraw is scheduled whenever either glow is still active, even when false is
            // returned.
            if (!topEdge.isFinished() || !bottomEdge.isFinished()) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
        return false;
    }

    // Touch 事件控制

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event is recorded, including those children go on to handle, so the fling velocity
        // covers the whole gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A DOWN stops a running fling, so touching catches moving content.
                abortScroll();
                Logger.debug("dispatchTouchEvent ACTION_DOWN");
                initialY = lastY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                Logger.debug("dispatchTouchEvent ACTION_MOVE");
                float PosY = ev.getY();

                final int deltaY = (int) (PosY - initialY);
                if (!moved && Math.abs(deltaY) > touchSlop) {
                    moved = true;
                }

                // After the slop, x is pinned to the last x seen before it, so children see no
                // horizontal movement during an established vertical drag.
                if(slopPassed) {
                    ev.setLocation(lastX, PosY);
                    return super.dispatchTouchEvent(ev);
                }

                lastX = ev.getX();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                Logger.debug("dispatchTouchEvent ACTION_UP|ACTION_CANCEL");

                // Velocity is in pixels per second, capped at maxFlingVelocity. A fling needs: no
                // parent claiming the pre-fling, speed above the minimum, the slop passed, and
                // upward scroll still possible.
                if ((nestedStarted && moved) || isBeingDragged) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int initialVelocity = (int) velocityTracker.getYVelocity();

                    if (!dispatchNestedPreFling(0, -initialVelocity) && Math.abs(initialVelocity) > minFlingVelocity && slopPassed && canScrollVertically(-1)){
                        if (!isAtBottom() || (initialVelocity>0 || canScrollVertically(1))) {
                            Log.e("xxxcccvvvzzz", "-------------------------- fling");
                            // A finger moving down gives positive velocity, which is negated into
                            // a scroll toward the top. The fling starts at 0 with no bounds, and
                            // computeScroll turns its positions into deltas.
                            scroller.fling(0, 0, 0, -initialVelocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
                            ViewCompat.postInvalidateOnAnimation(this);
                        }
                    }
                }

                // Keeps the target during a fling; otherwise it is dropped so the next gesture
                // finds it again, for example after a page change.
                if(scroller.isFinished()) {
                    nestedTarget = null;
                }

                // This runs before super.dispatchTouchEvent, so onInterceptTouchEvent and
                // onTouchEvent get the UP with state already cleared.
                resetTouch();
                break;
            }

        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // While a nested scroll is active, children drive scrolling through the nested callbacks,
        // so nothing is intercepted here.
        if (nestedStarted) {
            Logger.error("onInterceptTouchEvent return ");
            return super.onInterceptTouchEvent(ev);
        }

        Logger.error("onInterceptTouchEvent mIsNestedStarted=" + nestedStarted);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                Logger.error("onInterceptTouchEvent ACTION_DOWN");
                initialY = lastY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                Logger.error("onInterceptTouchEvent ACTION_MOVE");
                float PosY = ev.getY();

                final int deltaY = (int) (PosY - initialY);
                // Takes the drag once movement since DOWN exceeds the slop and no nested scroll
                // was accepted.
                if (!scrollAccepted && !isBeingDragged) {
                    if (Math.abs(deltaY) > touchSlop) {
                        isBeingDragged = true;
                    }
                }
                lastY = PosY;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                Logger.error("onInterceptTouchEvent ACTION_UP|ACTION_CANCEL");
                resetTouch();
                break;
            }
        }
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Skips events only when a nested scroll runs without a drag of this layout's own. It
        // always returns true, so events that reach it stay with this layout.
        if (!(nestedStarted && !isBeingDragged)) {
            Logger.error("onTouchEvent mIsNestedStarted=" + nestedStarted);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    Logger.error("onTouchEvent ACTION_DOWN");
                    initialY = lastY = ev.getY();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    Logger.error("onTouchEvent ACTION_MOVE");
                    float PosY = ev.getY();

                    // Refreshes the cached target before scrolling.
                    findNestedTargetView();

                    // A finger moving from y 500 to 488 gives dy 12, scrolling content upward.
                    final int dy = (int) (lastY - PosY);

                    scrollBy(0, dy);

                    lastY = PosY;
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    Logger.error("onTouchEvent ACTION_UP|ACTION_CANCEL");
                    resetTouch();
                    break;
                }
            }
        }

        return true;
    }

    /**
     * Clears per-gesture state and releases both glows so they animate back. Later calls in the
     * same gesture find the tracker already null.
     */
    private void resetTouch() {
        isBeingDragged = false;
        slopPassed = false;
        moved = false;
        initialY = lastY = 0.0f;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        topEdge.onRelease();
        bottomEdge.onRelease();
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isVerticalFadingEdgeEnabled() && topEdge != null) {
            int width = getWidth() - getPaddingRight() - getPaddingLeft();
            int scrollY = getScrollY();

            boolean needRenew = false;

            if (!topEdge.isFinished()) {
                final int restoreCount = canvas.save();
                // The top glow uses the layout's own canvas origin, or the current offset when
                // scrollY is negative.
                canvas.translate(getPaddingLeft(), Math.min(0, scrollY));
                topEdge.setSize(width, getHeight());
                if (topEdge.draw(canvas)) {
                    needRenew = true;
                }
                canvas.restoreToCount(restoreCount);
            }

            if (!bottomEdge.isFinished()) {
                final int restoreCount = canvas.save();
                // Rotating 180 degrees about (width, 0) maps x to 2*width - x. Combined with the
                // paddingLeft - width shift, the glow spans the padded width at the visible
                // bottom, facing up.
                canvas.translate(getPaddingLeft() - width, scrollY + getHeight());
                canvas.rotate(180, width, 0);
                bottomEdge.setSize(width, getHeight());
                if (bottomEdge.draw(canvas)) {
                    needRenew = true;
                }
                canvas.restoreToCount(restoreCount);
            }

            if (needRenew) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalHeight = 0;
        // A height mode of 0 is UNSPECIFIED, so the header and the other children take their
        // natural heights.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), 0));

        for(int i=0; i<getChildCount(); i++){
            View child = getChildAt(i);
            if (child != getOverView() && child != getNestView()) {
                totalHeight += child.getMeasuredHeight();
            }
        }
        // With a parent height of 1000 and one other 100-high child, the nest view gets 900. The
        // header is not subtracted, so scrolling by the header's height leaves the nest view
        // filling the rest.
        int newHeight = MeasureSpec.getSize(heightMeasureSpec) - totalHeight;

        getNestView().measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(getMeasuredWidth(), Math.max(getMeasuredHeight(), MeasureSpec.getSize(heightMeasureSpec)));
    }

    @Override
    public void computeScroll() {
        if(scroller.computeScrollOffset())
        {
            final int curY = scroller.getCurrY();
            Log.e("xxxcccvvvzzz", "cy " + curY);
            int cy = curY - lastFlingY;
            lastFlingY = curY;

            int[] consumed = new int[2];
            onNestedPreScroll(findNestedTargetView(), 0, cy, consumed);

            cy -= consumed[1];

            scrollNestedTarget(cy);

            EdgeEffectCompat edge = null;
            // When no upward scroll is possible the top glow is chosen; when moving down with the
            // target at its bottom and no further downward scroll, the bottom glow is chosen.
            // Either way the fling stops.
            if (!canScrollVertically(-1)) {
                edge = topEdge;
            } else if (curY > 0 && isAtBottom() && !canScrollVertically(1)) {
                edge = bottomEdge;
            }

            if (edge != null) {
                abortScroll();
                if (edge.isFinished()) {
                    // The scroller's current velocity is what an idle glow absorbs.
                    int scrollRange = (int) scroller.getCurrVelocity();
                    edge.onAbsorb(scrollRange);
                }
            }
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            Log.e("xxxcccvvvzzz", "else " + scroller.getCurrY());
            if (!hasVelocityTracker()) {
                nestedTarget = null;
            }
        }
    }

    public void abortScroll(){
        Log.e("xxxcccvvvzzz", "!!!!!!!!!!!!!!!!!!!!!! abortScroll " + scroller.getCurrY());
        // Resetting lastFlingY to 0 matches the start position of the next fling.
        scroller.abortAnimation();
        lastFlingY = 0;
    }

    /**
     * Sends the leftover fling delta straight to the target; it does nothing when there is no
     * delta or no target.
     */
    void scrollNestedTarget(int cy) {
        if(cy!=0 && hasNestedTarget()) {
            findNestedTargetView().scrollBy(0, cy);
        }
    }

    public boolean isAtTop() {
        // Both isAtTop and isAtBottom return false when no target exists.
        return hasNestedTarget() && !findNestedTargetView().canScrollVertically(-1);
    }

    public boolean isAtBottom() {
        return hasNestedTarget() && !findNestedTargetView().canScrollVertically(1);
    }

    @Override
    protected int computeVerticalScrollRange() {
        if(getOverView()!=null){
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getOverView().getLayoutParams();
            return getOverView().getMeasuredHeight()+lp.topMargin+lp.bottomMargin;
        }else{
            return 0;
        }
    }

    @Override
    protected int computeVerticalScrollExtent() {
        if(getOverView()!=null){
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getOverView().getLayoutParams();
            return getOverView().getMeasuredHeight()+lp.topMargin+lp.bottomMargin;
        }else{
            return 0;
        }

    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Always false without a target. With range 300, scrollY 0 and direction -1, the offset is
        // -1, so the answer depends on the target.
        int offset = getScrollY() + direction;
        final int range = computeVerticalScrollRange();
        boolean selfCanScroll = offset >= 0 && offset <= range;
        return hasNestedTarget() && (selfCanScroll || findNestedTargetView().canScrollVertically(direction));
    }

    /**
     * Holds only this layout's own scroll offset.
     */
    public static class SavedState extends AbsSavedState {
        int scrollY;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel source, ClassLoader loader) {
            super(source, loader);
            scrollY = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(scrollY);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = ParcelableCompat
                .newCreator(new ParcelableCompatCreatorCallbacks<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                        return new SavedState(in, loader);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                });
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.scrollY = getScrollY();
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        // super.scrollTo restores the offset directly, without clamping or nested dispatch.
        super.scrollTo(0, ss.scrollY);
        super.onRestoreInstanceState(ss.getSuperState());
    }



    boolean hasNestedTarget() {
        return findNestedTargetView() != null;
    }

    private boolean isNestedScrollType(View view) {
        // Includes this class, so these layouts can nest inside one another.
        return view instanceof RecyclerView || view instanceof SwipeRefreshLayout || view instanceof NestedScrollView
                || view instanceof NestedSmoothOverLayout;
    }

}
