/*
 * Builds a DecorView around a content layout and keeps handles to its title bar, load-status view
 * and content view so that later calls can act on them. initDecorView must run first, because
 * setReloadListener and finishLoading read the fields it fills and do nothing while those fields
 * are null. finishLoading dismisses the load-status view and then makes the content view visible.
 */
package com.peltevan.direct.library.librarybase.ui;

import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import com.peltevan.direct.library.librarybase.ui.view.DecorView;
import com.peltevan.direct.library.librarybase.ui.view.LoadStatusView;
import com.peltevan.direct.library.librarybase.ui.view.TitlebarView;
import com.qualator.framework.annotation.Export;

@Export@Deprecated
public class BaseDecorViewDelegate {

    public DecorView decorView;
    public TitlebarView titleBarView;
    public LoadStatusView loadStatusView;
    public View contentView;

    /**
     * is_show_loading is passed to the DecorView constructor, while the title bar's visibility is
     * set here on the view DecorView returns.
     */
    public DecorView initDecorView(Context context,View contentLayout,boolean is_show_loading,boolean is_show_titlebar) {
        decorView=new DecorView(context,contentLayout,is_show_loading);
        loadStatusView=decorView.getLoadStatusView();
        titleBarView=decorView.getTitlebar();
        contentView=decorView.getContentView();
        if (titleBarView!=null){
            titleBarView.setVisibility(is_show_titlebar?View.VISIBLE:View.GONE);
        }
        return decorView;
    }

    public void setReloadListener(LoadStatusView.RetryListener reloadListener){
        if (loadStatusView==null){
            return;
        }
        loadStatusView.setClickListener(reloadListener);
    }

    /**
     * Both loading hooks are empty and final, so subclasses cannot attach behaviour to them
     * through this class, although finishLoading still calls onCompleteLoadingData.
     */
    @Keep
    public final void onStartLoadingData(){

    }

    @Keep
    public final void onCompleteLoadingData(){

    }

    /**
     * Returns at once if initDecorView has not run yet; the content view is shown even when there
     * is no load-status view.
     */
    public void finishLoading() {
        if (decorView ==null){
            return;
        }
        if (loadStatusView!=null) {
            loadStatusView.dismissDialog();
            onCompleteLoadingData();
        }
        if (contentView!=null){
            contentView.setVisibility(View.VISIBLE);
        }
    }
}
