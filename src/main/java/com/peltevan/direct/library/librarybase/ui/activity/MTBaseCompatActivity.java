/*
 * Base activity that builds its screen through a delegate and handles app-wide local broadcasts.
 * The constructor creates an ActivityDelegate with this activity as both host and callback.
 * onCreate asks that delegate for the decor view, inserts the layout given to setLayoutId beneath
 * it, and sets the result as the content view. Loading, error, blank and overlay calls forward to
 * the delegate. A receiver registered in onCreate and removed in onDestroy lets any page be told
 * to close, refresh, log out or handle real-name certification, and subclasses react through the
 * empty hooks.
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

import com.google.android.material.appbar.AppBarLayout;
import com.fenvolin.wdutils.UiUtils;
import com.fenvolin.lib.design.utils.page.PageLayout;
import com.fenvolin.lib.design.utils.page.PageOverlayLayout;
import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.peltevan.direct.R;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.businessbase.account.UnitAccountHelper;
import com.peltevan.direct.library.librarybase.ui.BaseCompatDelegate;
import com.peltevan.direct.library.librarybase.ui.MTIBaseCompat;
import com.peltevan.direct.library.librarybase.util.PageRouter;
import com.peltevan.direct.library.librarybase.util.ToastUtil;
import com.peltevan.direct.library.network.ApiError;
import com.qualator.framework.annotation.Export;

@Export
public abstract class MTBaseCompatActivity extends AppCompatActivity implements
        MTIBaseCompat,ActivityCallback {

    /**
     * TAG is a compile-time constant, so it already holds its text when this instance field is
     * initialised.
     */
    protected Logger logger = LoggerFactory.getLogger(TAG);

    private static final String TAG = "BaseCompatActivity";
    /**
     * Kept so unregisterLocalBroadcast removes the same receiver; null before onCreate and after
     * unregistering.
     */
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Layout resource added into the decor view during onCreate; a value of 0 or less means no
     * layout is added.
     */
    private int mLayoutId = 0;

    private BaseCompatDelegate mDelegate;

    /**
     * Builds the delegate at construction, so it exists before onCreate and before any forwarding
     * method can run.
     */
    public MTBaseCompatActivity() {
        mDelegate = new ActivityDelegate(this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = getLayoutInflater();
        View decorView = mDelegate.createView(layoutInflater, null, savedInstanceState);
        // setLayoutId must be called before this point, for example in a subclass onCreate before
        // super.onCreate. If the delegate returns no view, the layout is skipped, and decorView
        // must be a ViewGroup.
        if (mLayoutId > 0 && decorView != null) {
            // Inflated with no parent, so the view has no layout params until addView assigns
            // default ones. Adding it at index 0 puts it first among the decor view's children, so
            // later children such as an overlay draw above it.
            View contentView = layoutInflater.inflate(mLayoutId, null, false);
            ((ViewGroup) decorView).addView(contentView, 0);
            // addView supplied these params, so they are not null here; MATCH_PARENT on both axes
            // makes the content fill the decor view.
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            contentView.setLayoutParams(params);
        }
        setContentView(decorView);
        // Registered only after the view is set; onDestroy removes it.
        registerLocalBroadcast();
    }

    /**
     * 这里屏蔽掉Menu按键的默认行为。
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Menu key events, both down and up, are consumed so no options menu opens; every other
        // key follows normal dispatch.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    public void setLayoutId(int layoutId){
        this.mLayoutId = layoutId;
    }

    public PageLayout getPageLayout() {
        return mDelegate.getPageLayout();
    }

    @Override
    public AppBarLayout onCreateAppBar(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View contentView) {
        return this.mDelegate.onCreateAppBar(inflater, container, savedInstanceState, contentView);
    }

    @Override
    public PageOverlayLayout onCreatePageOverlay(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View contentView) {
        return this.mDelegate.onCreatePageOverlay(inflater, container, savedInstanceState, contentView);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return this.mDelegate.onCreateContentView(inflater, container, savedInstanceState);
    }

    public PageOverlayLayout getPageOverlayLayout() {
        return this.mDelegate.getPageOverlay();
    }

    public Topbar getTopbar() {
        return this.mDelegate.getTopbar();
    }

    public void showRefresh() {
        this.mDelegate.showDefaultLoading();
    }

    public void hideRefresh() {
        this.mDelegate.dismissLoading();
    }

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(CharSequence message) {
        // Defaults are cancelable and not indeterminate; the no-argument showLoading reaches here
        // with a null message.
        showLoading(message, true, false);
    }

    public void showLoading(int resId) {
        showLoading(getText(resId));
    }

    public void showLoading(int resId, boolean cancelable, boolean isIndeterminate) {
        showLoading(getText(resId), cancelable, isIndeterminate);
    }

    @Override
    public void showLoading(CharSequence message, boolean cancelable, boolean isIndeterminate) {
        this.mDelegate.showLoading(message, cancelable, isIndeterminate);
    }

    @Override
    public void hideLoading() {
        this.mDelegate.hideLoading();
    }

    public void showError(ApiError error) {
        // No default message is passed, so a null error, or one whose isSuccess is false, shows
        // the network-failure string.
        showError(getErrorMsg(error, null));
    }

    public void showError(int resid) {
        showError(getText(resid));
    }

    public void showError(CharSequence message) {
        this.mDelegate.showErrorMessage(message);
    }

    public void hideError() {
        this.mDelegate.hideError();
    }

    public void showBlank() {
        showBlank(null);
    }

    public void showBlank(int resId) {
        showBlank(getText(resId));
    }

    public void showBlank(CharSequence blankMessage) {
        this.mDelegate.showEmptyMessage(blankMessage);
    }

    public void hideBlank() {
        this.mDelegate.hideEmpty();
    }

    public void showToast(ApiError error) {
        // Uses the same message selection as showError(ApiError), shown as a toast instead.
        showToast(getErrorMsg(error, null));
    }

    public void showToast(int resid) {
        showToast(getText(resid));
    }

    public void showToast(CharSequence message) {
        ToastUtil.show(this, message);
    }

    @Override
    public void onReload() {
        this.mDelegate.onReload();
    }

    /**
     * This and the following callbacks are empty hooks that subclasses may override.
     */
    @Override
    public void onCompleteLoadingData() {
    }

    @Override
    public void onStartLoadingData() {
    }

    @Override
    public void onAppBarCreated(AppBarLayout appBarLayout, Topbar topbar, Bundle savedInstanceState) {
    }

    @Override
    public void onContentViewCreated(View contentView, Bundle savedInstanceState) {
    }

    @Override
    public void onPageOverlayCreated(PageOverlayLayout pageOverlayLayout, Bundle savedInstanceState) {
    }

    /**
     * 当前界面展示时调用的方法
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 当前界面被覆盖，则调用此方法
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Any exception from unregistering or from the superclass teardown is logged instead of
        // propagated.
        try {
            unregisterLocalBroadcast();
            super.onDestroy();
        } catch (Exception e) {
            logger.logMessage("e=" + e + ":message=" + e.getMessage());
        }
    }


    //隐藏键盘
    @Override
    public void finish() {
        //在这里进行键盘的隐藏
        if (getCurrentFocus() != null) {
            // Hides the keyboard for the focused view before the activity finishes.
            UiUtils.hideKeyboard(this, getCurrentFocus());
        }
        super.finish();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // A support action bar exists when ActivityDelegate installed the topbar, and the new
        // title is mirrored onto it.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Deprecated
    protected void setCustomTitle(String title) {
        setTitle(title);
    }

    @Deprecated
    protected void onBackClick() {
        finish();
    }

    @Deprecated
    protected String getCustomerTitle() {
        // Returns an empty string instead of null when there is no title.
        return TextUtils.isEmpty(getTitle()) ? "" : getTitle().toString();
    }

    @Override
    public boolean isNeedAppbar() {
        // Forwards to the delegate; ActivityDelegate returns false here unless a subclass
        // overrides this method.
        return this.mDelegate.isNeedAppbar();
    }

    @Override
    public boolean isNeedOverlay() {
        return this.mDelegate.isNeedOverlay();
    }


    /**
     * Picks a message in this order. If isSuccess is true, it uses the error's detail, then its
     * message if the detail is empty. If isSuccess is false, it uses the network-failure string.
     * If the result is still empty, it uses defaultMsg or that same string. For example, isSuccess
     * true with an empty detail and message "timeout" gives "timeout", and a null error with a
     * null defaultMsg gives the network-failure string.
     */
    private final CharSequence getErrorMsg(ApiError error, String defaultMsg) {

        String msg = null;
        if (error != null) {
            if (error.isSuccess()) {
                msg = error.getDetail();
                if (TextUtils.isEmpty(msg)) {
                    msg = error.getMessage();
                }
            } else {
                msg = getString(R.string.WDSTR_ERROR_NET_FAIL);
            }
        }

        if (TextUtils.isEmpty(msg)) {
            msg = TextUtils.isEmpty(defaultMsg) ? getString(R.string.WDSTR_ERROR_NET_FAIL)
                    : defaultMsg;
        }

        return msg;
    }

    public void setResult(int code, Bundle bundle) {
        // Copies the bundle into a fresh Intent, so callers can return a result without building
        // one.
        setResult(code, new Intent().putExtras(bundle));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            // Exceptions while restoring state are printed and swallowed, so the activity keeps
            // starting.
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void registerLocalBroadcast() {
        // Uses the LocalBroadcastManager of the application context, the same instance
        // unregisterLocalBroadcast uses, so only in-process broadcasts arrive.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(WDLiveApp.WDLiveAppContext);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.peltevan.direct.action.needRealCertify");
        filter.addAction("com.peltevan.direct.action.closepage");
        filter.addAction("com.peltevan.direct.action.webAskRefresh");
        filter.addAction("com.peltevan.direct.action.LOGOUT");
        // Each activity instance registers its own receiver, so one broadcast reaches every
        // activity that is alive and registered, and each handles it independently.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Guards against a null intent or action, which the string switch below would
                // throw on.
                if (intent == null || intent.getAction() == null)
                    return;

                switch (intent.getAction()) {
                    case "com.peltevan.direct.action.needRealCertify":
                        dealwithRealCertify();
                        break;
                    case "com.peltevan.direct.action.closepage"://关闭某些页面
                        String[] pageNameArrayList = intent.getStringArrayExtra("pageNameArrayList");
                        closePages(pageNameArrayList);
                        break;
                    case "com.peltevan.direct.action.webAskRefresh"://通知刷新
                        webAskRefresh();
                        break;
                    case "com.peltevan.direct.action.LOGOUT"://退出登录
                        // Runs in every registered activity, so one broadcast calls logout once
                        // per such activity.
                        UnitAccountHelper.logout(null);
                        break;
                    default:
                        break;
                }
            }
        };
        localBroadcastManager.registerReceiver(mBroadcastReceiver, filter);
    }

    private void unregisterLocalBroadcast() {
        // The null check plus the reset make a second call a no-op.
        if (null != mBroadcastReceiver) {
            LocalBroadcastManager.getInstance(WDLiveApp.WDLiveAppContext).unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    /**
     * 实名认证处理
     */
    public void onRealCertify() {
    }

    protected void webAskRefresh() {
    }

    private void dealwithRealCertify() {
        // Dismisses any loading indicator before the subclass hook runs.
        this.hideLoading();
        onRealCertify();
    }

    /**
     * A null or empty list closes this page as well. For example, with the list {"A","B"}, a page
     * whose router name is "B" stays open and one named "C" finishes.
     */
    private void closePages(String[] pageNameArrayList) {
        //名单中的页面保留，其余页面关闭
        if (pageNameArrayList == null || pageNameArrayList.length == 0) {
            finish();
            return;
        }
        // Matches by exact string equality against the name PageRouter reports for this activity.
        String className = PageRouter.getPageName(this);
        boolean finish = true;
        for (int i = 0; i < pageNameArrayList.length; i++) {
            if (className.equals(pageNameArrayList[i])) {
                finish = false;
                break;
            }
        }
        if (finish) {
            finish();
        }
    }

    protected boolean canBackHomePage() {
        return true;
    }

    /**
     * Returns the activity itself as the Context.
     */
    public Context getContext() {
        return this;
    }
}
