/*
 * Hosts a single web view fragment and turns the top bar into its controls: the title follows the
 * loaded page, a progress bar follows loading, and the overflow menu lists the page's options.
 * Most actions are forwarded to the fragment only once it is created and attached. When a page
 * finishes, a refresh of the menu is posted with a delay, and a page start or destroy cancels any
 * pending refresh. Chosen menu items carry their WebPageOption inside an Intent and are routed by
 * type code.
 */
package com.peltevan.direct.businessbase.webview.ui.activity;

import a.k.a.j;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import base.framework.common.library.webview.callback.WebLoadListener;
import base.framework.common.library.webview.callback.WebPageHost;

import com.peltevan.direct.R;
import com.peltevan.direct.businessbase.webview.model.WebPageOption;
import com.peltevan.direct.businessbase.webview.ui.fragment.BaseWebViewFragment;
import com.peltevan.direct.library.librarybase.ui.activity.WDLiveBaseActivity;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.WebView;
import com.qualator.framework.annotation.Export;

import java.util.List;

@Export
public class BaseWebViewActivity extends WDLiveBaseActivity implements WebPageHost, WebLoadListener {
    public BaseWebViewFragment webViewFragment;

    public Handler handler = new Handler();
    /**
     * Runs 300 ms after a page finishes; it rebuilds the menu from the fragment's current options,
     * or clears the menu when there are none.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (shouldShowRefreshBtn()) {
                setRightRefreshVisibility(true);
            } else {
                if (getTopbar() != null && getTopbar().getMenu() != null) {
                    getTopbar().getMenu().clear();
                }
            }
        }
    };

    public MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Items whose intent lacks an "option" parcel, or clicks arriving before a fragment
            // exists, are reported as not handled.
            if (getFragment(BaseWebViewActivity.this) == null) {
                return false;
            }
            Intent intent = item.getIntent();
            WebPageOption option = null;
            if (intent != null) {
                option = intent.getParcelableExtra("option");
            }
            if (option == null) {
                return false;
            }
            // Dispatches on the codes that WebPageOption.isValidType accepts; for example type 2
            // calls onShareClick with the option. Any other code does nothing but is still
            // reported as handled.
            if (option.type == 0) {
                onRefreshClick();
            } else if (option.type == 1) {
                onCopyLinkClick(option);
            } else if (option.type == 2) {
                onShareClick(option);
            } else if (option.type == 3) {
                onCoverSettingClick();
            } else if (option.type == 4) {
                onCustomLinkClick(option);
            }
            return true;
        }
    };

    public static BaseWebViewFragment getFragment(BaseWebViewActivity activity) {
        return activity.webViewFragment;
    }

    public final void setTitleText2(String title) {
        // Null or empty titles become a fixed placeholder, and the text is set both on the
        // activity and on the top bar.
        if (TextUtils.isEmpty(title)) {
            title = "正在加载";
        }
        setTitleText(title);
        getTopbar().setTitle(title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back first goes to the fragment's own handler, then through web history, and only
            // after that falls through to the default handling. After a history step the title is
            // taken from the fragment, since the previous page's title is shown again.
            if (isFragmentReady()) {
                if (webViewFragment.handleBackPressed()) {
                    return true;
                }
                if (webViewFragment.canGoBack()) {
                    webViewFragment.goBack();
                    setTitleText2(webViewFragment.getCurrentTitle());
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 默认显示关闭按钮
     */
    public final void setCloseNavigationIcon() {
        if (getTopbar() != null) {
            getTopbar().setNavigationIcon(R.drawable.webview_ic_action_close);
        }
    }

    public final boolean isFragmentReady() {
        // Checks both that a fragment has been created and that it is attached, so forwarding
        // methods do nothing before onCreate has attached it.
        return webViewFragment != null && webViewFragment.isAdded();
    }

    /**
     * Returns null, not an empty list, while the fragment is not ready; callers check both.
     */
    public List<WebPageOption> getWebPageOptions() {
        if (isFragmentReady()) {
            return webViewFragment.getPageOptions();
        }
        return null;
    }

    public WebView getWebView() {
        if (isFragmentReady()) {
            return webViewFragment.getWebView();
        }
        return null;
    }

    public boolean handleBridgeUrl(String url) {
        return isFragmentReady() && webViewFragment.handleBridgeUrl(url);
    }

    public boolean handleOuterLink(String url) {
        return isFragmentReady() && webViewFragment.isValidUrl(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the fragment first, before the superclass sees them.
        if (isFragmentReady()) {
            webViewFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onCoverSettingClick() {

    }

    public void onCustomLinkClick(WebPageOption option) {
        if (isFragmentReady()) {
            webViewFragment.openCustomLink(option);
        }
    }

    public void onCopyLinkClick(WebPageOption option) {
        if (isFragmentReady()) {
            webViewFragment.copyLink(option);
        }
    }

    public void onShareClick(WebPageOption option) {
        if (isFragmentReady()) {
            webViewFragment.share(option);
        }
    }

    public void onRefreshClick() {
        if (isFragmentReady()) {
            webViewFragment.reload();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout id must be set before super.onCreate, so the base activity can use it when
        // building the view.
        setLayoutId(R.layout.webview_base_activity);
        super.onCreate(savedInstanceState);
        setCloseNavigationIcon();
        Intent intent = getIntent();
        // The initial title comes from the "title" extra and is replaced later by onReceivedTitle.
        setTitleText2(intent.getStringExtra("title"));
        Bundle bundle = intent.getExtras();
        // On recreate the restored fragment is kept, so no second one is stacked on it.
        webViewFragment = (BaseWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webview_container);
        if (webViewFragment != null) {
            return;
        }
        a.k.a.j fragmentManager = this.getSupportFragmentManager().a();
        // Only reached when no fragment was restored; the fragment gets all intent extras as its
        // arguments.
        webViewFragment = new BaseWebViewFragment();
        webViewFragment.setArguments(bundle);
        fragmentManager.a(R.id.webview_container, webViewFragment);
        fragmentManager.b();

    }

    public void setUploadInfoViewVisibility(boolean isVisible, String content) {
        if (isFragmentReady()) {
          webViewFragment.setUploadInfoViewVisibility(isVisible,content);
        }
    }

    @Override
    public String getCurPageAlias() {
        return null;
    }

    @Override
    public void setCurPageAlias(String alias) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Removes any pending menu rebuild so it cannot run on a destroyed activity.
        handler.removeCallbacks(refreshRunnable);
        super.onDestroy();
    }

    @Override
    public boolean isNeedAppbar() {
        return true;
    }

    @Override
    public int getContentLayout() {
        return 0;
    }

    @Override
    public boolean isShouldReturnMainActivity() {
        return false;
    }

    @Override
    public void setSupportCallbackResult(int resultCode) {

    }

    @Override
    public void setSupportCallbackResult(int resultCode, Intent data) {

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    public boolean shouldShowRefreshBtn() {
        List<WebPageOption> optionList = getWebPageOptions();
        return optionList != null && !optionList.isEmpty();
    }

    public void setRightRefreshVisibility(boolean isVisible) {
        // Passing false leaves the menu untouched; passing true clears the menu and adds one item
        // per non-null option, each kept in the overflow and holding its option in an "option"
        // intent extra for the shared click listener.
        if (isVisible && getTopbar() != null) {
            Menu menu = getTopbar().getMenu();
            menu.clear();
            List<WebPageOption> optionList = getWebPageOptions();
            if (optionList != null && !optionList.isEmpty()) {
                for (int i = 0; i < optionList.size(); i++) {
                    WebPageOption option = optionList.get(i);
                    if (option != null) {
                        MenuItem addItem = menu.add(option.title);
                        addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                        Intent intent = new Intent();
                        intent.putExtra("option", option);
                        addItem.setIntent(intent);
                        addItem.setOnMenuItemClickListener(menuItemClickListener);
                    }
                }
            }
        }
    }

    public void setJumpUrl(String url) {
        if (isFragmentReady()) {
            webViewFragment.setJumpUrl(url);
        }
    }

    @Override
    public void startLoadUrl(String url) {
        if (isFragmentReady()) {
            webViewFragment.startLoadUrl(url);
        }
    }

    @Override
    public void doUpdateVisitedHistory() {

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Each received title replaces the top bar title, with empty titles shown as the
        // placeholder.
        setTitleText2(title);
        if (view == null && webViewFragment != null) {
            webViewFragment.getWebView();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onLoadPageStart() {
        if (getTopbar()!=null) {
            getTopbar().showProgressBar();
        }
    }

    @Override
    public void onLoadPageFinished() {
        if (getTopbar()!=null) {
            getTopbar().hideProgressBar();
        }
    }

    @Override
    public void onLoadProgressChanged(int progress, int totalProgress) {
        if (getTopbar()!=null){
            getTopbar().setProgress(progress);
        }
    }

    @Override
    public void onLoadFinish() {

    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        // Any menu rebuild queued by an earlier page is cancelled when a new page starts loading.
        setRightRefreshVisibility(false);
        handler.removeCallbacks(refreshRunnable);

    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // Removing first keeps only one pending rebuild, so several finish events within 300 ms
        // rebuild the menu once, using the latest options.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 300);
    }
}
