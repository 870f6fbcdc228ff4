/*
 * Hosts a page's content view and a PageOverlayLayout as children of this CoordinatorLayout, each
 * kept in a field so a later call replaces it. Both setters turn whatever layout params the view
 * carries into CoordinatorLayout params. When no behavior is set, they add a
 * ScrollingViewBehavior, so both views are placed like scrolling content beside an AppBarLayout.
 * The content view goes in as the first child and the overlay layout is appended after it.
 */
package com.fenvolin.lib.design.utils.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class PageLayout extends CoordinatorLayout {

    private View contentView;
    private PageOverlayLayout overlayLayout;

    public PageLayout(Context context) {
        this(context, null);
    }

    public PageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the view's own params object when it is already a CoordinatorLayout type, so later
     * edits such as setting a behavior change the view's params directly. Otherwise it builds new
     * params: full-size when the view has none, or a copy of the width and height of foreign
     * params.
     */
    public static CoordinatorLayout.LayoutParams getCoordinatorParams(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            return new CoordinatorLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
        } else if (!(layoutParams instanceof CoordinatorLayout.LayoutParams)) {
            return new CoordinatorLayout.LayoutParams(layoutParams);
        }
        return (CoordinatorLayout.LayoutParams) layoutParams;
    }

    public void setContentView(View child){
        setContentView(child, null);
    }

    public void setContentView(View child, CoordinatorLayout.LayoutParams params){
        // With no params from the caller, foreign params already on the view are copied into
        // CoordinatorLayout params; a view with no params falls through to the full-size default
        // below.
        if(params == null){
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            if(layoutParams != null && !(layoutParams instanceof CoordinatorLayout.LayoutParams)){
                params = new CoordinatorLayout.LayoutParams(layoutParams);
            }
        }
        if(params == null){
            params = getCoordinatorParams(child);
        }
        // A behavior supplied by the caller is kept; only a missing one gets the scrolling
        // default.
        if(params.getBehavior() == null){
            params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        }
        // Only a previous content view still attached here is removed; passing the same view again
        // removes it and re-adds it at index 0.
        if (contentView != null && contentView.getParent() == this) {
            removeView(contentView);
        }
        addView(child, 0, params);
        contentView = child;
    }

    public View getContentView(){
        return contentView;
    }
    public void setOverlayLayout(PageOverlayLayout overlayLayout){
        setOverlayLayout(overlayLayout, null);
    }

    public void setOverlayLayout(PageOverlayLayout overlayLayout, CoordinatorLayout.LayoutParams params){
        if(params == null){
            ViewGroup.LayoutParams layoutParams = overlayLayout.getLayoutParams();
            if(layoutParams != null && !(layoutParams instanceof CoordinatorLayout.LayoutParams)){
                params = new CoordinatorLayout.LayoutParams(layoutParams);
            }
        }
        if(params == null){
            params = getCoordinatorParams(overlayLayout);
        }
        if(params.getBehavior() == null){
            params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        }
        // Same replacement rule as the content view, but the overlay layout is appended after
        // existing children instead of inserted at index 0.
        if (this.overlayLayout != null && this.overlayLayout.getParent() == this) {
            removeView(this.overlayLayout);
        }
        addView(overlayLayout,params);
        this.overlayLayout = overlayLayout;
    }
}
