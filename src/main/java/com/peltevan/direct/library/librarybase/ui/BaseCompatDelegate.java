/*
 * Builds a page from a shared base layout and drives its loading, error and empty states through
 * callbacks on an MTIBaseCompat. createView inflates the base layout, then asks compat in turn for
 * the content view, an optional app bar and an optional overlay. It hands the content view to the
 * later two factories and reports each result through its matching created hook. The delegate also
 * supplies default MTIBaseCompat behaviour, so compat may be a host that forwards to it. The show
 * and hide helpers act on the overlay built in createView, and primary-overlay show and hide
 * become the load-start and load-finish callbacks.
 */
package com.peltevan.direct.library.librarybase.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.appbar.AppBarLayout;
import com.fenvolin.lib.design.utils.page.PageLayout;
import com.fenvolin.lib.design.utils.page.PageOverlayLayout;
import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.peltevan.direct.R;

public abstract class BaseCompatDelegate implements MTIBaseCompat {

    private static Logger logger = LoggerFactory.getLogger("BaseCompatDelegate");

    /**
     * Receives the creation and loading callbacks; createView, showDefaultLoading and
     * dismissLoading call through it rather than this, so a host's overrides take effect.
     */
    private MTIBaseCompat compat;

    /**
     * Set by createView; hideLoading reads it without a null check, so it requires createView to
     * have run.
     */
    private PageLayout pageLayout;
    /**
     * Found by id inside the app bar; stays null when no app bar is wanted or the app bar holds no
     * Topbar with that id.
     */
    private Topbar topbar;

    /**
     * Null unless isNeedOverlay is true and onCreatePageOverlay returns a view; each show and hide
     * helper checks it and does nothing while it is null.
     */
    private PageOverlayLayout pageOverlay;

    /**
     * Called when the Topbar navigation icon is clicked; subclasses decide what going back means.
     */
    protected abstract void onNavigateBack();

    protected BaseCompatDelegate(Context context, MTIBaseCompat compat) {
        this.compat = compat;
    }

    public Topbar getTopbar() {
        return this.topbar;
    }

    public PageOverlayLayout getPageOverlay() {
        return pageOverlay;
    }

    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.debug("onCreateView:" + compat + " savedInstanceState:" + savedInstanceState);
        // With attachToRoot false the page view is returned unattached, and the caller places it.
        View pageView = inflater.inflate(R.layout.activity_base, container, false);

        pageLayout = (PageLayout) pageView.findViewById(R.id.page_layout);
        //内容页面
        View contentView = compat.onCreateContentView(inflater, pageLayout, savedInstanceState);
        // A null content view, as the default gives when getContentLayout returns 0, skips both
        // setContentView and onContentViewCreated; the later factories still receive the null.
        if (contentView != null) {
            pageLayout.setContentView(contentView);
            compat.onContentViewCreated(contentView, savedInstanceState);
        }

        //获取并设置AppBarLayout
        if (compat.isNeedAppbar()) {
            // The app bar is built after the content so the factory can use it; an app bar with no
            // parent is added to pageLayout, while one already placed elsewhere stays where it is.
            AppBarLayout appBarLayout = compat.onCreateAppBar(inflater, pageLayout, savedInstanceState, contentView);
            if (appBarLayout != null) {
                if (appBarLayout.getParent() == null) {
                    pageLayout.addView(appBarLayout);
                }
                // The Topbar is looked up by android.R.id.title, and only when it is found does
                // its navigation click route to onNavigateBack.
                topbar = (Topbar) appBarLayout.findViewById(android.R.id.title);
                if (topbar != null) {
                    topbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onNavigateBack();
                        }
                    });
                }
            }
            // Runs even when onCreateAppBar returned null, so the hook must accept a null appBar
            // and topbar.
            compat.onAppBarCreated(appBarLayout, topbar, savedInstanceState);
        }

        //获取并设置PageOverlayLayout
        if (compat.isNeedOverlay()) {
            // As with the app bar, the overlay is attached through setOverlayLayout only when it
            // has no parent; one that already has a parent is kept but not moved.
            PageOverlayLayout pageOverlayLayout = compat.onCreatePageOverlay(inflater, pageLayout, savedInstanceState, contentView);
            if (pageOverlayLayout != null) {
                pageOverlay = pageOverlayLayout;
                if (pageOverlayLayout.getParent() == null) {
                    pageLayout.setOverlayLayout(pageOverlayLayout);
                }

                //设置overlay显示监听
                PageOverlayLayout.OverlayListener primaryOverlayListener = new PageOverlayLayout.OverlayListener() {

                    // The primary overlay is the loading state: showing it starts data loading,
                    // and hiding it reports completion and then onLoadFinish, in that order.
                    @Override
                    public void onShow(PageOverlayLayout.Overlay overlay, View contentView) {
                        compat.onStartLoadingData();
                    }

                    @Override
                    public void onHide(PageOverlayLayout.Overlay overlay, View contentView) {
                        compat.onCompleteLoadingData();
                        compat.onLoadFinish();
                    }
                };
                pageOverlayLayout.getPrimaryOverlay()
                        .addListener(primaryOverlayListener);
                //overlay在页面布局内时，错误页与空页显示期间隐藏内容页
                if (pageOverlayLayout.getParent() == pageLayout) {
                    // Only when the overlay sits inside pageLayout do the error and empty overlays
                    // hide the content view while shown and restore it when hidden; one listener
                    // instance serves both.
                    PageOverlayLayout.OverlayListener sub2PrimaryOverLayListener = new PageOverlayLayout.OverlayListener() {

                        @Override
                        public void onShow(PageOverlayLayout.Overlay overlay, View contentView) {
                            // The contentView parameter is replaced by pageLayout's own content
                            // view, which is the view to hide.
                            contentView = pageLayout.getContentView();
                            if (contentView != null) {
                                contentView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onHide(PageOverlayLayout.Overlay overlay, View contentView) {
                            contentView = pageLayout.getContentView();
                            if (contentView != null) {
                                contentView.setVisibility(View.VISIBLE);
                            }
                        }
                    };
                    // 警告框 覆盖与 loading框 一样 都盖住
                    pageOverlayLayout.getSecondaryOverlay().addListener(sub2PrimaryOverLayListener);
                    // 暂无数据框 覆盖与 loading框 一样 都盖住
                    pageOverlayLayout.getTertiaryOverlay().addListener(sub2PrimaryOverLayListener);
                }

                //设置加载错误页点击监听
                pageOverlayLayout.getSecondaryOverlay().addClickListener(new View.OnClickListener() {
                    // A click on the error overlay goes to compat.onReload; the default onReload
                    // hides the error and empty overlays.
                    @Override
                    public void onClick(View v) {
                        compat.onReload();
                    }
                });
            }
            // Called even when onCreatePageOverlay returned null, so the hook must accept a null
            // overlay.
            compat.onPageOverlayCreated(pageOverlayLayout, savedInstanceState);
        }
        return pageView;
    }

    public PageLayout getPageLayout() {
        return pageLayout;
    }

    @Override
    public AppBarLayout onCreateAppBar(LayoutInflater inflater, ViewGroup container, Bundle savedState, View contentView) {
        // Default app bar; the cast requires layout_appbar's root view to be an AppBarLayout.
        return (AppBarLayout) inflater.inflate(R.layout.layout_appbar, container, false);
    }

    @Override
    public PageOverlayLayout onCreatePageOverlay(LayoutInflater inflater, ViewGroup container, Bundle savedState, View contentView) {
        // Default overlay; the cast requires layout_page_overlay's root view to be a
        // PageOverlayLayout.
        return (PageOverlayLayout) inflater.inflate(R.layout.layout_page_overlay, container, false);
    }

    @Override
    public int getContentLayout() {
        // 0 means no content layout: onCreateContentView then returns null and createView sets no
        // content view.
        return 0;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // Asks compat rather than this, so a host that overrides getContentLayout supplies the
        // layout id.
        final int layout = compat.getContentLayout();
        logger.debug("onCreateContentView mCompat.getContentLayout() return " + layout);
        if (layout != 0) {
            final View contentView = inflater.inflate(layout, container, false);
            return contentView;
        }
        return null;
    }

    @Override
    public void onContentViewCreated(View contentView, Bundle savedState) {
    }

    @Override
    public void onAppBarCreated(AppBarLayout appBar, Topbar topbar, Bundle savedState) {
    }

    @Override
    public void onPageOverlayCreated(PageOverlayLayout pageOverlay, Bundle savedState) {
    }

    /**
     * 隐藏所有子状态窗口
     */
    @Override
    public void onReload() {
        // Only the error and empty overlays are hidden; the loading overlay and the content view's
        // visibility are left as they are.
        if (getPageOverlay() != null) {
            getPageOverlay().getSecondaryOverlay().hide();
            getPageOverlay().getTertiaryOverlay().hide();
        }
    }

    /**
     * 显示主状态窗口
     */
    public void showDefaultLoading() {
        // Passes loading false, so the content view stays visible beneath the loading overlay.
        compat.showLoading(null, false, false);
    }

    /**
     * 隐藏主状态窗口
     */
    public void dismissLoading() {
        compat.hideLoading();
    }

    @Override
    public void onStartLoadingData() {
    }

    /**
     * 显示主状态窗口
     */
    @Override
    public void showLoading(CharSequence text, boolean cancelable, boolean loading) {
        if (getPageOverlay() != null) {
            final PageOverlayLayout.Overlay primaryOverlay = getPageOverlay().getPrimaryOverlay();
            // A null or empty text falls back to the default loading title.
            primaryOverlay.setTitle(TextUtils.isEmpty(text) ? "加载中..." : text);
            primaryOverlay.show();
            /**
             * 隐藏内容页
             */
            if (loading) {
                // With loading true the content view is hidden here directly, apart from any
                // overlay listener.
                View contentView = pageLayout.getContentView();
                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 隐藏主状态窗口
     */
    @Override
    public void hideLoading() {
        if (getPageOverlay() != null) {
            getPageOverlay().getPrimaryOverlay().hide();
        }
        /**
         * 显示内容页
         */
        View contentView = pageLayout.getContentView();
        // The content view is made visible whatever hid it, including an error or empty overlay
        // that is still showing.
        if (contentView != null && contentView.getVisibility() != View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示错误
     */
    public void showErrorMessage(CharSequence text) {
        if (getPageOverlay() != null) {
            // Title and show are chained, so the error overlay is shown with its text set; null or
            // an empty string falls back to a network-problem message.
            getPageOverlay().getSecondaryOverlay().setTitle(text == null || "".equals(text) ? "网络似乎存在问题，请检查后重试" : text).show();
        }
    }

    /**
     * 隐藏错误
     */
    public void hideError() {
        if (getPageOverlay() != null) {
            getPageOverlay().getSecondaryOverlay().hide();
        }
    }

    /**
     * 显示空
     */
    public void showEmptyMessage(CharSequence text) {
        if (getPageOverlay() != null) {
            // Same pattern as the error overlay, on the tertiary overlay, with its own fallback
            // text for null or an empty string.
            getPageOverlay().getTertiaryOverlay().setTitle(text == null || "".equals(text) ? "什么数据都木有呢" : text).show();
        }
    }

    /**
     * 隐藏空
     */
    public void hideEmpty() {
        if (getPageOverlay() != null) {
            getPageOverlay().getTertiaryOverlay().hide();
        }
    }

    @Override
    public void onCompleteLoadingData() {
    }

    @Override
    public void onLoadFinish() {
    }
}
