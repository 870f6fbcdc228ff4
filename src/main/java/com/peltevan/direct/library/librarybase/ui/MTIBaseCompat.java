/*
 * Declares the callbacks a page host implements so that BaseCompatDelegate can build its content,
 * app bar and overlay views and report loading state. The delegate calls them in creation order:
 * content view, then the app bar if isNeedAppbar is true, then the overlay if isNeedOverlay is
 * true. Each factory is followed by its matching created hook. The data-loading hooks follow the
 * overlay's loading state.
 */
package com.peltevan.direct.library.librarybase.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.appbar.AppBarLayout;
import com.fenvolin.lib.design.utils.page.PageOverlayLayout;
import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.qualator.framework.annotation.Export;

/**
 * A created hook may receive a null view, since the delegate calls it even when the matching
 * factory returned null.
 */
@Export
public interface MTIBaseCompat {

    /**
     * 获取内容页布局
     */
    int getContentLayout();

    /**
     * 创建内容页视图，默认采用getContentLayout()
     */
    View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState);

    /**
     * 内容页视图创建完成
     */
    void onContentViewCreated(View contentView, Bundle savedState);

    /**
     * 是否需要显示AppBar
     */
    boolean isNeedAppbar();

    /**
     * 创建AppBar
     *
     * @param contentView 创建好的内容页，可通过getContentLayout()得到该值
     */
    AppBarLayout onCreateAppBar(LayoutInflater inflater, ViewGroup container, Bundle savedState, View contentView);

    /**
     * 创建AppBar完毕
     */
    void onAppBarCreated(AppBarLayout appBar, Topbar topbar, Bundle savedState);

    /**
     * 是否需要显示PageOverlay
     */
    boolean isNeedOverlay();

    /**
     * 创建PageOverlay
     *
     * @param contentView 创建好的内容页，可通过getContentLayout()得到该值
     */
    PageOverlayLayout onCreatePageOverlay(LayoutInflater inflater, ViewGroup container, Bundle savedState, View contentView);

    /**
     * 创建PageOverlay完毕
     */
    void onPageOverlayCreated(PageOverlayLayout pageOverlay, Bundle savedState);

    /**
     * 初始化数据，在PageOverlayLayout显示后回调
     */
    void onStartLoadingData();

    /**
     * 数据初始化完毕，在PageOverlayLayout隐藏后回调
     */
    void onCompleteLoadingData();

    /**
     * 调用showLoading显示加载状态
     */
    void showLoading(CharSequence text, boolean cancelable, boolean loading);

    /**
     * 隐藏加载状态
     */
    void hideLoading();

    /**
     * 重新载入
     */
    void onReload();

    /**
     * 页面布局载入完毕
     */
    void onLoadFinish();
}
