/*
 * Base activity that hands page construction and the loading, error, blank and refresh states to a
 * PagePresenterImpl, which every instance creates for itself; the IBaseCompat factory methods are
 * forwarded to it. onCreate asks the presenter for the page view, can insert an extra layout
 * beneath it, sets the result as the content view and registers a local broadcast receiver, which
 * onDestroy unregisters. Through that receiver, other code can ask open pages to start real-name
 * certification, or to close unless their page name is in a keep list. Error text for toasts and
 * error states is built from ErrorInfo, with a network-failure string as the fallback.
 */
package com.peltevan.direct.library.librarybase.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import common.core.logging.api.Logger;
import common.core.logging.api.LoggerFactory;
import common.core.ui.util.input.ThreadUtil;
import common.framework.app.page.model.ErrorInfo;
import common.framework.app.page.ui.presenter.PagePresenter;
import common.framework.app.page.ui.presenter.impl.PagePresenterImpl;
import common.framework.app.page.ui.presenter.impl.PageView;
import common.framework.app.page.ui.util.EnvHelper;
import common.framework.app.page.ui.util.ToastUtils;

import com.google.android.material.appbar.AppBarLayout;
import com.fenvolin.lib.design.utils.page.PageLayout;
import com.fenvolin.lib.design.utils.page.PageOverlayLayout;
import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.peltevan.direct.R;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.library.librarybase.ui.IBaseCompat;
import com.qualator.framework.annotation.Export;

/**
 * 页面的父类activity
 *
 */

@Export
public  abstract class BaseCompatActivity extends AppCompatActivity implements PageView, IBaseCompat {

    /**
     * Belongs to each instance; onDestroy writes to it the exceptions it catches.
     */
    public Logger logger = LoggerFactory.getLogger("BaseCompatActivity");
    /**
     * Holds only the receiver created by the latest registerCloseReceiver call, and that is the
     * one unregisterCloseReceiver removes.
     */
    public BroadcastReceiver broadcastReceiver;

    /**
     * Layout that onCreate inserts into the page view; a value of 0 or less means no layout, and
     * the value must be set before onCreate runs to have any effect.
     */
    public int layoutId=0;

    public final void registerCloseReceiver() {
        // Registers with LocalBroadcastManager, so only broadcasts sent through that manager
        // inside this process reach the receiver; the manager is obtained from the context held by
        // WDLiveApp.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(WDLiveApp.WDLiveAppContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.peltevan.direct.action.needRealCertify");
        intentFilter.addAction("com.peltevan.direct.action.closepage");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents without an action are ignored, and actions not listed in the switch fall
                // through without effect.
                if (intent != null && intent.getAction() != null) {
                    switch (intent.getAction()) {
                        case "com.peltevan.direct.action.needRealCertify"://实名认证
                            handleRealCertify(BaseCompatActivity.this);
                            break;
                        case "com.peltevan.direct.action.closepage": {//关闭页面
                            // The extra may be absent; a null array makes closeIfNotListed finish
                            // this page.
                            String[] pageStrArray = intent.getStringArrayExtra("pageNameArrayList");
                            handleClosePages(BaseCompatActivity.this, pageStrArray);
                        }
                        break;
                    }
                }
            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    public final void unregisterCloseReceiver() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(WDLiveApp.WDLiveAppContext);
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * These static entry points let the anonymous receiver reach the instance; handleCertifyAction
     * hides any loading indicator before the onRealCertify hook runs.
     */
    public static void handleRealCertify(BaseCompatActivity activity) {
        activity.handleCertifyAction();
    }

    public final void handleCertifyAction() {
        hideLoading();
        onRealCertify();
    }

    /**
     * Empty by default; subclasses override it to respond to a certification request.
     */
    public void onRealCertify() {
    }

    public static void handleClosePages(BaseCompatActivity activity, String[] pageNameList) {
        activity.closeIfNotListed(pageNameList);
    }

    /**
     * 当前页面不在列表中时关闭页面
     */
    public final void closeIfNotListed(String[] pageNameList) {
        // A null or empty list keeps no page, so every page that receives the broadcast closes.
        if (pageNameList == null || pageNameList.length == 0) {
            this.finish();
            return;
        }
        // Linear scan. For example, with the list "A","B" and current page "C", i ends at 2, which
        // equals the length, so the page finishes; with current page "B" the loop breaks at i=1
        // and the page stays open.
        String curPageName = EnvHelper.getPageName(this);
        int i = 0;
        while (i < pageNameList.length) {
            if (curPageName.equals(pageNameList[i])) {
                break;
            }
            i++;
        }
        if (i == pageNameList.length) {
            this.finish();
        }
    }



    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // Consumes every menu key event, both press and release, so none of them reaches the
        // default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU){
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater =  getLayoutInflater();
        // presenter is already assigned at this point, because the instance initializer runs
        // during construction, before any lifecycle call.
        View view = presenter.createPageView(inflater, null, savedInstanceState);
        // The extra layout is inserted only when layoutId is positive and the page view is not
        // null; the page view is then cast to ViewGroup.
        if (layoutId>0&&view!=null){
            // Inflated without a parent, so the view has no layout params of its own; adding it at
            // index 0 makes it the first child, drawn beneath the others.
            View contentView=inflater.inflate(layoutId,null,false);
            ((ViewGroup)view).addView(contentView,0);
            // addView supplied default params, so this value is not null; both dimensions are then
            // set to fill the page view.
            ViewGroup.LayoutParams layoutParams=contentView.getLayoutParams();
            layoutParams.width= ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height= ViewGroup.LayoutParams.MATCH_PARENT;
            contentView.setLayoutParams(layoutParams);
        }
        // The receiver is registered after the content is set, and onDestroy removes it again.
        setContentView(view);
        registerCloseReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // An exception thrown while restoring state is printed and ignored, and the activity
        // continues with whatever was restored.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy; an exception from either call is
        // logged and not rethrown.
        try {
            unregisterCloseReceiver();
            super.onDestroy();
        } catch (Exception e){
            logger.log((Object) ("e="+e+":message="+e.getMessage()));
        }
    }

    @Override
    public void finish() {
        // Hides the soft keyboard of the focused view before the page closes.
        if (getCurrentFocus()!=null){
            ThreadUtil.hideSoftInput(this,getCurrentFocus());
        }
        super.finish();
    }

    public Context getContext() {
        return this;
    }

    /**
     * Assigned in the instance initializer below for every activity; most page-state methods
     * simply forward to it.
     */
    public PagePresenter presenter;
    {
        presenter = new PagePresenterImpl(this, this);
    }

    public PageOverlayLayout getPageOverlayLayout() {
        return this.presenter.getPageOverlayLayout();
    }

    public PageLayout getPageLayout() {
        return this.presenter.getPageLayout();
    }

    public Topbar getTopbar() {
        return this.presenter.getTopbar();
    }

    /**
     * Passes the title on to setTitle, which in turn leads to onTitleChanged.
     */
    @Deprecated
    public void setTitleText(String title) {
        this.setTitle(title);
    }



    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        // Also copies the new title to the support action bar when there is one.
        super.onTitleChanged(title, color);
        if (getSupportActionBar() != null){
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Takes effect only if called before onCreate inflates the page, for example from a subclass
     * before it calls super.onCreate.
     */
    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * 指定回调数据
     */
    public void setResult(int resultCode, Bundle data) {
        // Places the Bundle's entries as extras on a new Intent, which becomes the result.
        Intent i = new Intent().putExtras(data);
        setResult(resultCode, i);
    }

    @Override
    public void onReload() {
        this.presenter.onReload();
    }
    


    /**
     * Overload defaults: no message, cancelable with back, not cancelable by touching outside;
     * every variant ends in presenter.showLoading.
     */
    public void showLoading() {
        this.showLoading(null);
    }

    public void showLoading(int resId) {
        this.showLoading(this.getText(resId));
    }

    public void showLoading(CharSequence message) {
        this.showLoading(message, true, false);
    }

    public void showLoading(int resId, boolean cancelable,
                            boolean cancelableByTouchOutSide) {
        this.showLoading(this.getText(resId), cancelable, cancelableByTouchOutSide);
    }

    @Override
    public void showLoading(CharSequence message, boolean cancelable,
                            boolean cancelableByTouchOutSide) {
        this.presenter.showLoading(message, cancelable, cancelableByTouchOutSide);
    }

    /**
     * A server error with an empty message falls back to its description, and if that is also
     * empty, to defaultInfo or, failing that, the network-failure string. A non-server error
     * always gets the network-failure string and ignores defaultInfo. When info is null, the
     * result is defaultInfo or the network-failure string.
     */
    public final CharSequence getErrorMessage(ErrorInfo info, String defaultInfo){
        CharSequence reString = null;
        if (info != null){
            if (info.isServerResponse()){
                reString = info.getMessage();
                if (TextUtils.isEmpty(reString)){
                    reString = info.getDescription();
                }
            }else {
                reString = this.getString(R.string.WDSTR_ERROR_NET_FAIL);
            }
        }
        if (TextUtils.isEmpty(reString)){
            if (TextUtils.isEmpty(defaultInfo)){
                reString = this.getString(R.string.WDSTR_ERROR_NET_FAIL);
            }else {
                reString = defaultInfo;
            }
        }
        return reString;
    }

    /**
     * Passes no default text, so an empty server message ends up as the network-failure string.
     */
    public void showError(ErrorInfo info) {
        showError(getErrorMessage(info, null));
    }

    public void showRefresh(){
        this.presenter.showRefresh();
    }

    public void hideRefresh() {
        this.presenter.hideRefresh();
    }

    public void showBlank(int resId) {
        this.showBlank(this.getText(resId));
    }

    public void showBlank(CharSequence message) {
        this.presenter.showBlank(message);
    }

    public void showError(int resId) {
        showError(getText(resId));
    }

    public void showError(CharSequence message) {
        this.presenter.showError(message);
    }

    public void showToast(int resId) {
        this.showToast(this.getText(resId));
    }

    public void showToast(CharSequence text) {
        // Toasts go through ToastUtils with this activity as the context and do not involve the
        // presenter.
        ToastUtils.show(this, text);
    }

    public void showToast(ErrorInfo info) {
        showToast(getErrorMessage(info, null));
    }

    public void showBlank() {
        this.showBlank(null);
    }

    public void hideError() {
        this.presenter.hideError();
    }

    public void hideBlank() {
        this.presenter.hideBlank();
    }

    @Override
    public void hideLoading() {
        this.presenter.hideLoading();
    }

    /**
     * The IBaseCompat flag and factory methods all delegate to the presenter; override them to
     * change how the page is built.
     */
    @Override
    public boolean isNeedAppbar() {
        return this.presenter.isNeedAppbar();
    }

    @Override
    public boolean isNeedOverlay() {
        return this.presenter.isNeedOverlay();
    }

    @Override
    public AppBarLayout onCreateAppBar(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState, View contentView) {
        return this.presenter.onCreateAppBar(inflater, container, savedInstanceState, contentView);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        return this.presenter.onCreateContentView(inflater, container, savedInstanceState);
    }

    @Override
    public PageOverlayLayout onCreatePageOverlay(LayoutInflater inflater,
                                                 ViewGroup container, Bundle savedInstanceState, View contentView) {
        return this.presenter.onCreatePageOverlay(
                inflater, container, savedInstanceState, contentView);
    }

    /**
     * Empty defaults for the created and loading callbacks; subclasses override only the ones they
     * need.
     */
    @Override
    public void onAppBarCreated(AppBarLayout appBarLayout, Topbar topbar,
                                Bundle savedInstanceState) {
    }

    @Override
    public void onCompleteLoadingData() {
    }

    @Override
    public void onContentViewCreated(View contentView, Bundle savedInstanceState) {
    }

    @Override
    public void onPageOverlayCreated(PageOverlayLayout overlayLayout,
                                     Bundle savedInstanceState) {
    }

    @Override
    public void onStartLoadingData() {
    }

}
