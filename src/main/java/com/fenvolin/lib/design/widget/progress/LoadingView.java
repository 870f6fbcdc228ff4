/*
 * Shows a loading layout with reference-counted show and hide calls, so overlapping callers can
 * each request it. The layout comes from the LoadingView layout attribute or a default layout. The
 * real showing and hiding goes through a VisibilityTools bound to this view. setVisibility maps
 * VISIBLE to show and any other value to hide before passing the value on.
 */
package com.fenvolin.lib.design.widget.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvolin.lib.design.DesignResources;
import com.fenvolin.lib.design.utils.VisibilityTools;

public class LoadingView extends FrameLayout {

    private VisibilityTools loader = new VisibilityTools(this);

    /**
     * Number of show calls not yet matched by a hide; it is zero while hidden.
     */
    private int count;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, DesignResources.StyleAttr.loadingViewStyle);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, DesignResources.Styleable.LoadingView, defStyleAttr, 0);
        int layoutId = a.getResourceId(DesignResources.Styleable.LoadingView_layout, DesignResources.Layout.loadingView);
        a.recycle();

        inflate(getContext(), layoutId, this);
        hide();
    }

    public void show() {
        // A zero or negative count restarts at 0, so show runs only on the first show of a run.
        if (count <= 0) {
            loader.show();
            count = 0;
        }
        count++;
    }

    /**
     * Only the last outstanding hide really hides. For example, show, show, hide leaves count at 1
     * and the layout shown; the next hide drops it to 0 and calls loader.hide.
     */
    public void hide() {
        if (count > 0) {
            if (count > 1) {
                count--;
                return;
            }
            // An exception from loader.hide is printed, and the count still resets to 0.
            try {
                loader.hide();
            } catch (Exception e) {
                e.printStackTrace();
            }
            count = 0;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            show();
        } else {
            hide();
        }
        super.setVisibility(visibility);
    }
}
