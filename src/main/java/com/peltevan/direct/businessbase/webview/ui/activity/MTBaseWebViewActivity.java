/*
 * Hosts one web view fragment in a container and turns its page events into top-bar behavior: a
 * progress indicator while loading, the page title, and an options menu built from the fragment's
 * page options. The fragment pushes events in through the PageLoadListener and WebViewUrlLoader
 * callbacks. The activity pushes user actions back to the fragment, each guarded by
 * isFragmentValid so nothing runs while the fragment is missing or detached. Menu rebuilding is
 * deferred through a Handler runnable that is posted after each page finish and cancelled on the
 * next page start and on destroy. Back presses go to the fragment before default handling.
 */
package com.peltevan.direct.businessbase.webview.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.peltevan.direct.R;
import com.peltevan.direct.businessbase.webview.callback.PageLoadListener;
import com.peltevan.direct.businessbase.webview.callback.WebViewUrlLoader;
import com.peltevan.direct.businessbase.webview.model.MTWebPageOption;
import com.peltevan.direct.businessbase.webview.ui.fragment.MTBaseWebViewFragment;
import com.peltevan.direct.library.librarybase.ui.activity.MTBaseActivity;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.WebView;
import com.qualator.framework.annotation.Export;

import java.util.List;

@Export
public class MTBaseWebViewActivity extends MTBaseActivity implements PageLoadListener, WebViewUrlLoader {
    private Handler mHandler = new Handler();
    private MTBaseWebViewFragment mWebViewFragment;
    private String mTitle = "";
    private String mUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setLayoutId(R.layout.webview_base_activity);
        super.onCreate(savedInstanceState);
        initTitleBar();
        Intent intent = getIntent();
        // A missing "title" extra gives null, which setTitle replaces with its loading
        // placeholder.
        setTitle(intent.getStringExtra("title"));
        Bundle args = intent.getExtras();
        // After recreation the fragment manager has already restored the fragment, so it is reused
        // instead of adding a second one on top. Only a fresh fragment gets the intent extras as
        // its arguments; that is where it later reads "url".
        if (getSupportFragmentManager().findFragmentById(R.id.webview_act_container) instanceof MTBaseWebViewFragment) {
            mWebViewFragment = (MTBaseWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webview_act_container);
        } else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            mWebViewFragment = new MTBaseWebViewFragment();
            mWebViewFragment.setArguments(args);
            ft.add(R.id.webview_act_container, mWebViewFragment);
            ft.commit();
        }
        mTitle = "";
        mUrl = "";

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public int getContentLayout() {
        return 0;
    }

    @Override
    public boolean isNeedAppbar() {
        return true;
    }

    @Override
    public boolean isShouldReturnMainActivity() {
        return false;
    }

    @Override
    public String getCurPageAlias() {
        return null;
    }

    @Override
    public void setCurPageAlias(String alias) {

    }

    /**
     * Every delegating method below checks this first. Calls made before the fragment is attached,
     * or after it is removed, do nothing and return false or null.
     */
    private boolean isFragmentValid() {
        return mWebViewFragment != null && mWebViewFragment.isAdded();
    }

    private void initTitleBar() {
        if (getTopbar() != null) {
            getTopbar().setNavigationIcon(R.drawable.webview_ic_action_close);
        }
    }

    @Override
    public void setSupportCallbackResult(int result) {
    }

    @Override
    public void setSupportCallbackResult(int result, Intent intent) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isFragmentValid()) {
            // Results are forwarded to the fragment so it can handle requests started from the
            // page, such as file choosers.
            mWebViewFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending menu rebuild so it cannot run after the activity is destroyed.
        mHandler.removeCallbacks(mHiddenProgressRunnable);
        super.onDestroy();
    }

    @Override
    public void startLoadUrl(String url) {
        if (isFragmentValid()) {
            mWebViewFragment.startLoadUrl(url);
        }
    }

    /**
     * Runs 300 ms after a page finishes. If the fragment reports page options, the overflow menu
     * is rebuilt from them; otherwise any existing menu items are removed.
     */
    private Runnable mHiddenProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (shouldShowRefreshBtn()) {
                setRightRefreshVisibility(true);
            } else {
                if (getTopbar() != null) {
                    Menu menu = getTopbar().getMenu();
                    if (menu != null) {
                        menu.clear();
                    }
                }
            }
        }
    };

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        setRightRefreshVisibility(false);
        // Cancels a rebuild queued by the previous page's finish, so the old menu is not rebuilt
        // while the new page is loading.
        mHandler.removeCallbacks(mHiddenProgressRunnable);
    }

    @Override
    public void doUpdateVisitedHistory() {

    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {

    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        mHandler.removeCallbacks(mHiddenProgressRunnable);
        // Removing before posting means several finish callbacks in a row leave only one pending
        // run, 300 ms after the last one.
        mHandler.postDelayed(mHiddenProgressRunnable, 300);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        setTitle(title);
        if (webView == null && mWebViewFragment != null) {
            webView = mWebViewFragment.getWebView();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return false;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback geolocationPermissionsCallback) {

    }

    @Override
    public void onLoadPageStart() {
        if (getTopbar() != null) {
            getTopbar().showProgress();
        }
    }

    @Override
    public void onLoadPageFinished() {
        if (getTopbar() != null) {
            getTopbar().hideProgress();
        }
    }

    @Override
    public void onLoadProgressChanged(int progress, int max) {
        if (getTopbar() != null) {
            // Only the progress value is used; the max passed by the fragment is always 100.
            getTopbar().setProgress(progress);
        }
    }

    @Override
    public void onLoadFinish() {

    }

    /**
     * Back key order: first the fragment's JS dispatch, which consumes the press if it returns
     * true. Next comes web history, going back one page and refreshing the title. Only when
     * neither applies does the default handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (isFragmentValid()) {
                if (mWebViewFragment.dispatchJsCall()) {
                    return true;
                }
                boolean isOk = mWebViewFragment.canGoBack();
                if (isOk) {
                    mWebViewFragment.goBack();
                    setTitle(mWebViewFragment.getCurrentTitle());
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    public boolean handleOuterLink(String url) {
        // True for any URL that is not http or https. As a side effect, custom-scheme URLs are
        // opened in an external app.
        return isFragmentValid() ? mWebViewFragment.isThorUrl(url) : false;
    }

    public boolean handleBridgeUrl(String url) {
        return isFragmentValid() ? mWebViewFragment.handleJsUrl(url) : false;
    }

    public void setJumpUrl(String url) {
        if (isFragmentValid()) {
            mWebViewFragment.setBaseUrl(url);
        }
    }

    public WebView getWebView() {
        return isFragmentValid() ? mWebViewFragment.getWebView() : null;
    }

    public List<MTWebPageOption> getWebPageOptions() {
        return isFragmentValid() ? mWebViewFragment.getPageOptions() : null;
    }

    public boolean shouldShowRefreshBtn() {
        List<MTWebPageOption> optionList = getWebPageOptions();
        // The menu is shown only when the fragment returns a non-null, non-empty option list.
        return optionList != null && !optionList.isEmpty();
    }

    public void onRefreshClick() {
        if (isFragmentValid()) {
            mWebViewFragment.retryLoad();
        }
    }

    public void onCoverSettingClick() {
    }

    public void onCopyLinkClick(MTWebPageOption option) {
        if (isFragmentValid()) {
            mWebViewFragment.share(option);
        }
    }

    public void onShareClick(MTWebPageOption option) {
        if (isFragmentValid()) {
            mWebViewFragment.fillShareInfo(option);
        }
    }

    public void onCustomLinkClick(MTWebPageOption option) {
        if (isFragmentValid()) {
            mWebViewFragment.openUrl(option);
        }
    }

    public void setUploadInfoViewVisibility(boolean visible, String goodsInfo) {
        if (isFragmentValid()) {
            mWebViewFragment.onStatusChanged(visible, goodsInfo);
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Passing false does nothing; only true clears and rebuilds the menu.
     */
    public void setRightRefreshVisibility(boolean visible) {
        if (visible && getTopbar() != null) {
            Menu menu = getTopbar().getMenu();
            // Clearing first keeps repeated rebuilds from duplicating items.
            menu.clear();
            List<MTWebPageOption> optionList = getWebPageOptions();
            if (optionList != null && !optionList.isEmpty()) {
                int count = optionList.size();
                MTWebPageOption option;
                for (int i = 0; i < count; i++) {
                    option = optionList.get(i);
                    // Skips null options and options whose title equals the fixed literal, but
                    // keeps options with a null title.
                    if (option != null && (option.title==null || !option.title.equals("分享"))) {
                        MenuItem menuItem = menu.add(option.title);
                        // 0 is SHOW_AS_ACTION_NEVER, so every option sits in the overflow menu
                        // rather than on the bar.
                        menuItem.setShowAsAction(0);
                        Intent intent = new Intent();
                        // The option travels as a Parcelable extra and is read back in the click
                        // listener below.
                        intent.putExtra("option", option);
                        menuItem.setIntent(intent);
                        menuItem.setOnMenuItemClickListener(mOnMenuItemClickListener);
                    }
                }
            }
        }
    }

    /**
     * Recovers the option from the item's Intent and dispatches on actionType. For example, 2
     * calls onShareClick, which calls the fragment's fillShareInfo. It returns false only when the
     * fragment field is null or no option is attached. Any other code, including one outside 0 to
     * 4, is still reported as handled.
     */
    private MenuItem.OnMenuItemClickListener mOnMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            if (mWebViewFragment == null) {
                return false;
            }
            Intent intent = menuItem.getIntent();
            MTWebPageOption option = null;
            if (intent != null) {
                option = intent.getParcelableExtra("option");
            }
            if (option == null) {
                return false;
            }
            if (option.actionType == 0) {
                onRefreshClick();
            } else if (option.actionType == 1) {
                onCopyLinkClick(option);
            } else if (option.actionType == 2) {
                onShareClick(option);
            } else if (option.actionType == 3) {
                onCoverSettingClick();
            } else if (option.actionType == 4) {
                onCustomLinkClick(option);
            }
            return true;
        }
    };

    /**
     * A null or empty title becomes the loading placeholder. The title is written both through
     * setCustomTitle and onto the top bar.
     */
    private void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            title = "正在加载";
        }
        setCustomTitle(title);
        getTopbar().setTitle(title);
    }

}
