/*
 * Extends SwipeRefreshLayout so that scroll calls and vertical-scroll checks go to an inner
 * scrollable view instead of this layout, and moves a header ImageView child during drags.
 * findScrollableChild finds that inner view and caches it in scrollChild; when the container is a
 * ViewPager it looks inside the current page. onStartNestedScroll replaces the cache with
 * whichever view starts a nested scroll. scrollBy, scrollTo, canScrollVertically and
 * setVerticalFadingEdgeEnabled all use that lookup, and the first three fall back to the base
 * class only when it finds nothing.
 */
package com.fenvolin.lib.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

public class NestedSmoothSwipeRefreshLayout extends SwipeRefreshLayout {
    private View scrollChild;
    private View headerImage;
    /**
     * Read once while the instance is built, from the base class's progress end offset;
     * isImageBelowThreshold compares the header image's bottom edge against it.
     */
    private int imageBottomLimit = getProgressViewEndOffset();

    public NestedSmoothSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVerticalFadingEdgeEnabled(boolean verticalFadingEdgeEnabled) {
        super.setVerticalFadingEdgeEnabled(verticalFadingEdgeEnabled);
        // Applies the setting to the scroll target as well, so the fading edge appears on the view
        // that actually scrolls.
        if (this.findScrollableChild() != null) {
            this.findScrollableChild().setVerticalFadingEdgeEnabled(verticalFadingEdgeEnabled);
        }

    }

    /**
     * Picks the view that scrolls are forwarded to and caches it in scrollChild. The cached view
     * is reused only while it has a parent; otherwise the search runs again. Returns null when
     * there is no ViewGroup child.
     */
    private View findScrollableChild() {
        if (this.scrollChild != null && this.scrollChild.getParent() != null) {
            return this.scrollChild;
        } else {
            ViewGroup container = null;

            int index;
            // The loop keeps overwriting container, so the last ViewGroup child wins, not the
            // first.
            for(index = 0; index < this.getChildCount(); ++index) {
                if (this.getChildAt(index) instanceof ViewGroup) {
                    container = (ViewGroup)this.getChildAt(index);
                }
            }

            ViewPager pager;
            View page;
            if (container instanceof ViewPager) {
                // Use the page whose left edge matches the pager's scroll position.
                pager = (ViewPager)container;
                // index is reused to hold the pager's horizontal scroll. Example: pages 1080px
                // wide scrolled to the third page give scrollX 2160, so the page whose left edge
                // is 2160 is chosen. If no page matches, container stays the pager itself.
                index = pager.getScrollX();

                for(int pageIndex = 0; pageIndex < pager.getChildCount(); ++pageIndex) {
                    page = pager.getChildAt(pageIndex);
                    if (pager.getChildAt(pageIndex).getLeft() == index) {
                        container = (ViewGroup)page;
                        break;
                    }
                }

                if (container == null) {
                    return null;
                }
            }

            // A scrollable container is used directly; otherwise its subtree is searched.
            if (this.isScrollableView(container)) {
                this.scrollChild = container;
            } else {
                this.scrollChild = container == null ? null : this.findScrollableDescendant(container);
            }

            return this.scrollChild;
        }
    }

    /**
     * Depth-first search, in child order, for the first visible scrollable view. A scrollable view
     * that is not visible is not returned, but because it is a ViewGroup its own children are
     * still searched. Returns null when the subtree holds none.
     */
    private View findScrollableDescendant(ViewGroup group) {
        View found = null;

        for(int i = 0; i < group.getChildCount(); ++i) {
            View child = group.getChildAt(i);
            if (this.isScrollableView(child) && child.getVisibility() == 0) {
                found = child;
            } else if (child instanceof ViewGroup) {
                found = this.findScrollableDescendant((ViewGroup)child);
            }

            if (found != null) {
                return found;
            }
        }

        return null;
    }

    /**
     * Only these four types count as scrollable; any other view is searched through rather than
     * chosen.
     */
    private boolean isScrollableView(View view) {
        return view instanceof RecyclerView || view instanceof SwipeRefreshLayout || view instanceof NestedScrollView || view instanceof NestedSmoothOverLayout;
    }

    public void scrollBy(int x, int y) {
        if (this.findScrollableChild() != null) {
            this.findScrollableChild().scrollBy(x, y);
        } else {
            super.scrollBy(x, y);
        }

    }

    public void scrollTo(int x, int y) {
        if (this.findScrollableChild() != null) {
            this.findScrollableChild().scrollTo(x, y);
        } else {
            super.scrollTo(x, y);
        }

    }

    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Caches the nested-scroll target so later scrollBy, scrollTo and canScrollVertically go
        // to the view that is really scrolling, for as long as it stays attached.
        this.scrollChild = target;
        return super.onStartNestedScroll(child, target, nestedScrollAxes);
    }

    public boolean canScrollVertically(int direction) {
        return this.findScrollableChild() != null ? this.findScrollableChild().canScrollVertically(direction) : super.canScrollVertically(direction);
    }

    /**
     * Caches the last direct ImageView child once one is found; while none exists the search
     * repeats on every call and null is returned.
     */
    private View findHeaderImage() {
        if (this.headerImage == null) {
            for(int i = 0; i < this.getChildCount(); ++i) {
                View child = this.getChildAt(i);
                if (child instanceof ImageView) {
                    this.headerImage = child;
                }
            }
        }

        return this.headerImage;
    }

    /**
     * Needs a direct ImageView child, because the header lookup's result is dereferenced here.
     */
    public int getImageBottom() {
        return this.findHeaderImage().getBottom();
    }

    public boolean isImageBelowThreshold() {
        return !this.isRefreshing() && this.getImageBottom() > this.imageBottomLimit;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int actionMasked = MotionEventCompat.getActionMasked(event);
        boolean handled = super.onTouchEvent(event);
        // Runs after the base class has handled the event, and only for a move (action 2) while
        // not refreshing with the finger above this view's top edge. Shifting by minus the image
        // bottom puts the image's bottom at zero; for example, a bottom of 120 moves the image up
        // by 120.
        if (actionMasked == 2 && !this.isRefreshing() && event.getY() < 0.0F) {
            ViewCompat.offsetTopAndBottom(this.findHeaderImage(), -this.getImageBottom());
            Log.e("-------------", this.getImageBottom() + " , " + this.isImageBelowThreshold());
        }

        // The base class's result is returned unchanged, so moving the header never changes
        // whether the event is consumed.
        return handled;
    }
}
