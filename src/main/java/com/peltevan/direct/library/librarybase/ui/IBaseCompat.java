/*
 * Declares the callbacks a page implements to build its layout in pieces: a content view, plus an
 * app bar and a page overlay whose need is reported by isNeedAppbar and isNeedOverlay. Each
 * factory is paired with a matching on…Created callback. Further methods cover loading indicators,
 * reload, the load start, completion and finish hooks, and the layout resource id returned by
 * getContentLayout.
 */
package com.peltevan.direct.library.librarybase.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.google.android.material.appbar.AppBarLayout;
import com.fenvolin.lib.design.utils.page.PageOverlayLayout;
import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.qualator.framework.annotation.Export;

@Export
public interface IBaseCompat {

    boolean isNeedAppbar();
    boolean isNeedOverlay();

    View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    /**
     * The app bar and overlay factories both receive the content view that was already created, so
     * they can arrange themselves around it.
     */
    AppBarLayout onCreateAppBar(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View contentView);
    PageOverlayLayout onCreatePageOverlay(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View contentView);

    void onContentViewCreated(View contentView, Bundle savedInstanceState);
    void onAppBarCreated(AppBarLayout appBarLayout, Topbar topbar, Bundle savedInstanceState);
    void onPageOverlayCreated(PageOverlayLayout overlayLayout, Bundle savedInstanceState);

    void onReload();
    void showLoading(CharSequence message, boolean cancelable, boolean cancelByTouch);
    void hideLoading();
    @Keep
    void onStartLoadingData();
    @Keep
    void onCompleteLoadingData();
    @Keep
    void onLoadFinish();

    int getContentLayout();

}
