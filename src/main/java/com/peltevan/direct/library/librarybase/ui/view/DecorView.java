/*
 * Deprecated vertical LinearLayout that inflates a layout holding a title bar and a root
 * container, then puts the caller's content view and, if asked, a LoadStatusView into that
 * container. Callers reach each part through the getters, and getRootView is redirected to the
 * container.
 */
package com.peltevan.direct.library.librarybase.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.peltevan.direct.R;

@Deprecated
public class DecorView extends LinearLayout {

    private ViewGroup rootContainer;
    private TitlebarView titleBar;
    private View contentView;
    private LoadStatusView loadStatusView;
    private boolean showLoadStatus;

    /**
     * Returns the inner container instead of the topmost view of the hierarchy, so code calling
     * getRootView on this view gets the slot that holds the content.
     */
    @Override
    public View getRootView() {
        return this.getRootContainer();
    }

    public DecorView(Context context, View contentView, boolean showLoadStatus) {
        super(context);
        this.showLoadStatus = showLoadStatus;
        setOrientation(VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.layout_decorview,this);
        rootContainer = (ViewGroup) findViewById(R.id.rootView);
        titleBar = (TitlebarView) findViewById(R.id.titleBar);

        this.contentView = contentView;
        if(contentView != null){
            rootContainer.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Added after the content view, so it comes later in the container's child order.
        if(showLoadStatus){
            loadStatusView = new LoadStatusView(context);
            rootContainer.addView(loadStatusView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        // The theme color goes on this view when there is no content view or the content has no
        // background of its own.
        Drawable viewBackground = contentView != null ? contentView.getBackground() : null;
        if(viewBackground == null){
            setBackgroundColor(getResources().getColor(R.color.main_color));
        }
    }

    /**
     * Null when the view was built with showLoadStatus false.
     */
    public LoadStatusView getLoadStatusView() {
        return loadStatusView;
    }

    public ViewGroup getRootContainer() {
        return rootContainer;
    }

    @Deprecated
    public TitlebarView getTitlebar() {
        return this.titleBar;
    }

    public View getContentView() {
        return contentView;
    }
}
