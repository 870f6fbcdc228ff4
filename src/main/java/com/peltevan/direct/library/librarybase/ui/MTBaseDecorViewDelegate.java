/*
 * Wraps a content view in a DecorView holding a title bar, a load-status view and the body, and
 * keeps references to those parts for later calls. attachDecorView must run first: until then each
 * other method returns early or does nothing, because the fields it reads are still null.
 * finishLoading dismisses the status dialog and makes the body visible.
 */
package com.peltevan.direct.library.librarybase.ui;

import android.content.Context;
import android.view.View;

import com.peltevan.direct.library.librarybase.ui.view.DecorView;
import com.peltevan.direct.library.librarybase.ui.view.LoadStatusView;
import com.peltevan.direct.library.librarybase.ui.view.TitlebarView;
import com.qualator.framework.annotation.Export;

@Export
@Deprecated
public class MTBaseDecorViewDelegate {

    private Context context;

    private LoadStatusView loadStatusView;
    private TitlebarView titlebar;
    private View bodyView;

    private DecorView decorView;

    public DecorView attachDecorView(Context context, View contentView, boolean interceptBack, boolean enableTitlebar) {
        this.context = context;
        //创建无数据与加载中页面
        decorView = new DecorView(context, contentView, interceptBack);
        //获取加载页面组件
        loadStatusView = decorView.getLoadStatusView();

        //获取titlebar组件
        titlebar = decorView.getTitlebar();

        //获取body组件
        bodyView = decorView.getContentView();
        if (titlebar != null) {
            // When enableTitlebar is false the title bar is set to GONE, so it takes no space.
            titlebar.setVisibility(enableTitlebar ? View.VISIBLE : View.GONE);
        }
        return decorView;
    }

    public void setLoadStatusListener(LoadStatusView.RetryListener listener) {
        if (loadStatusView == null) {
            return;
        }
        loadStatusView.setClickListener(listener);
    }

    // 初始化完毕
    public void finishLoading() {
        if (decorView == null) {
            return;
        }
        // onCompleteLoadingData is called only when a load-status view exists; the body is made
        // visible either way.
        if (loadStatusView != null) {
            loadStatusView.dismissDialog();
            onCompleteLoadingData();
        }
        if (bodyView != null) {
            bodyView.setVisibility(View.VISIBLE);
        }
    }

    public final void onStartLoadingData() {
    }

    public final void onCompleteLoadingData() {
    }

}
