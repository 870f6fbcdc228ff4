/*
 * Hosts a web page in a WebViewController-managed view. It loads the "url" extra under the "title"
 * extra and keeps the activity lifecycle, back key, activity results and a refresh menu item in
 * step with that view. Page-load callbacks post messages to ProgressHandler, which drives the top
 * bar's progress indicator. On destroy, the "loginType" extra picks which page-event callback
 * receives a Task that dismisses loading and calls loginSuccess; the error handler and web view
 * are then released. initWebview must build the controller before anything dereferences mWDWeb.
 */
package com.jalnelix.android.lib.wdaccount.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.lib.wdaccount.WDAccountSdk;
import com.jalnelix.android.lib.wdaccount.core.utils.WxAuthHelper;
import com.jalnelix.android.lib.wdaccount.export.callback.Task;
import com.jalnelix.android.lib.wdaccount.export.hybrid.WebErrorHandler;
import com.jalnelix.android.lib.wdaccount.export.hybrid.WebJsBridgeHandler;
import com.jalnelix.android.lib.wdaccount.plugin.ActivityResultPlugin;
import com.jalnelix.android.lib.wdaccount.ui.AppResources;
import com.qualator.lib.webview.WebViewController;
import com.qualator.lib.webview.external.listener.ChromeHandler;

import java.lang.ref.WeakReference;

/**
 * Hybrid模式的webview
 */
public class ACWebViewActivity extends ACBaseActivity {
    /**
     * Built in initWebview. Every lifecycle, menu, back and refresh path uses it.
     */
    WebViewController mWDWeb;
    private WebErrorHandler mErrorListener;
    /**
     * Starts as the intent URL and is overwritten on each navigation taken over by
     * shouldOverrideUrlLoading.
     */
    private String url;
    /**
     * Chooses the callback fired in onDestroy. A null, empty or unlisted value fires none.
     */
    private String loginType;
    private View mErrorView;
    private static final String TAG = "ACWebViewActivity";
    /**
     * Created during activity construction, so it posts to that thread's Looper. It holds the
     * activity only through a weak reference.
     */
    Handler mHandler = new ProgressHandler(ACWebViewActivity.this);
    /**
     * Fallback plugin that only logs and reports every result as unhandled. initWebview replaces
     * it when the SDK has an account store.
     */
    private ActivityResultPlugin mFileChooser = new ActivityResultPlugin() {


        @Override
        public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
            Log.e(TAG, "no file chooser implement!");
            return false;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.e(TAG, "no file chooser implement!");
        }

        @Override
        public boolean onShowFileChooser(WebView mWebView,
                ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            Log.e(TAG, "no file chooser implement!");
            return false;
        }
    };
    private WebJsBridgeHandler mJSBridgeInterceptor;
    /**
     * Message codes read by ProgressHandler: start shows the bar, loading sets its value, end
     * hides it.
     */
    private static final int PROGRESS_START = 0;
    private static final int PROGRESS_LOADING = 1;
    private static final int PROGRESS_END = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.url = intent.getStringExtra("url");
        this.loginType = intent.getStringExtra("loginType");
        initWebview(intent.getStringExtra("title"));
        // Loading runs only after initWebview has built the controller and its handlers.
        mWDWeb.getWebView().loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bridge is resumed and paused in step with the activity.
        mWDWeb.getBridge().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWDWeb.getBridge().pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // "sub", "sms", "wx" and "phone" go to onAccountStart, "register" to onAccountSuccess,
        // "reset" to onAccountFail and "bind" to onAccountTimeout. Every Task dismisses loading
        // and calls loginSuccess, and "wx" also clears the WeChat listener first. Each Task runs
        // only when the callback executes it.
        if (!TextUtils.isEmpty(loginType)) {
            switch (loginType) {
                case "sub":
                    WDAccountSdk.getInstance().getPageEventCallback().onAccountStart(new Task() {
                        @Override
                        public void execute() {
                            dismissLoading();
                            loginSuccess();
                        }
                    });
                    break;
                case "sms":
                    WDAccountSdk.getInstance().getPageEventCallback().onAccountStart(new Task() {
                        @Override
                        public void execute() {
                            dismissLoading();
                            loginSuccess();
                        }
                    });
                    break;
                case "register":
                    WDAccountSdk.getInstance().getPageEventCallback().onAccountSuccess(new Task() {
                        @Override
                        public void execute() {
                            dismissLoading();
                            loginSuccess();
                        }
                    });
                    break;
                case "wx":
                    WDAccountSdk.getInstance().getPageEventCallback().onAccountStart(new Task() {
                        @Override
                        public void execute() {
                            dismissLoading();
                            WxAuthHelper.clearListener();
                            loginSuccess();
                        }
                    });
                    break;
                case "phone":
                    WDAccountSdk.getInstance().getPageEventCallback().onAccountStart(new Task() {
                        @Override
                        public void execute() {
                            dismissLoading();
                            loginSuccess();
                        }
                    });
                    break;
                case "reset":
                    WDAccountSdk.getInstance().getPageEventCallback().onAccountFail(new Task() {
                        @Override
                        public void execute() {
                            dismissLoading();
                            loginSuccess();
                        }
                    });
                    break;
                case "bind":
                    WDAccountSdk.getInstance().getPageEventCallback().onAccountTimeout(new Task() {
                        @Override
                        public void execute() {
                            dismissLoading();
                            loginSuccess();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
        // Any pending delayed hide is cancelled before the web view is destroyed.
        mErrorListener.cancelHide();
        mWDWeb.getWebView().destroy();
    }



    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.activityWebView, container, false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the plugin and the bridge receive every result and their return values are ignored,
        // so both can act on the same request code.
        mFileChooser.handleActivityResult(requestCode, resultCode, data);
        mJSBridgeInterceptor.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept in the overflow menu. It reloads without clearing the cache, unlike the error
        // view's refresh.
        MenuItem item = menu.add("刷新");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                WebView webView = mWDWeb.getWebView();
                if (webView != null) {
                    webView.reload();
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed while the web history can go back. Otherwise the default
        // handling, normally finishing the activity, takes over.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (goBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only when it actually stepped back in the web history.
     */
    private boolean goBack() {
        WebView webView = mWDWeb.getWebView();
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    private void initWebview(String title) {
        super.getTopbar().setNavigationIcon(AppResources.DrawableIds.navigationIcon);
        setTitle(title);
        mErrorView = findViewById(AppResources.WidgetIds.errorView);
        mErrorView.findViewById(AppResources.WidgetIds.errorRefresh).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRefreshClick();
                    }
                });
        mErrorListener = new WebErrorHandler(this, mErrorView);
        // The fallback plugin is replaced by the store's plugin only when an account store exists.
        if (WDAccountSdk.getInstance().getAccountStore() != null)
            mFileChooser = WDAccountSdk.getInstance().getAccountStore().createPlugin(this);
        mJSBridgeInterceptor = new WebJsBridgeHandler(this);
        mWDWeb =
                WebViewController.builder(this).setContainer((FrameLayout) findViewById(AppResources.WidgetIds.webContainer),
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT))
                        .setErrorListener(mErrorListener).setFileChooser(mFileChooser).setPageLoadListener(new ChromeHandler() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                        // Every navigation is loaded into this same web view and remembered in
                        // url. Returning true marks it as handled here.
                        ACWebViewActivity.this.url = url;
                        webView.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void doUpdateVisitedHistory() {
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // A zero delay still queues the message, so the top bar is updated from
                        // the handler rather than inside the web callback.
                        mHandler.sendEmptyMessageDelayed(PROGRESS_START, 0);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        mHandler.sendEmptyMessageDelayed(PROGRESS_END, 0);
                    }

                    @Override
                    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {

                    }

                    @Override
                    public void onProgressChanged(WebView mWebView, int newProgress) {
                        // Progress travels in arg1; arg2 is an unused -1.
                        Message.obtain(mHandler, PROGRESS_LOADING, newProgress, -1).sendToTarget();
                    }

                    @Override
                    public void onReceivedTitle(WebView mWebView, String title) {
                        // The page's own title replaces the one passed in the intent.
                        ACWebViewActivity.this.setTitle(title);
                    }
                }).setProtocolHandler(mJSBridgeInterceptor).build();

    }

    /**
     * Clears the cache (passing false), reloads, and asks the error handler to hide the error view
     * after 500 ms.
     */
    public void onRefreshClick() {
        WebView webView = mWDWeb.getWebView();
        if (webView != null) {
            webView.clearCache(false);
            webView.reload();
            mErrorListener.hideDelayed(500);
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep the activity alive. Messages
     * that arrive after it is gone or finishing are dropped.
     */
    static class ProgressHandler extends Handler {
        WeakReference<ACWebViewActivity> activityRef;

        public ProgressHandler(ACWebViewActivity activity) {
            activityRef = new WeakReference<ACWebViewActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            ACWebViewActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            Topbar topbar = activity.getTopbar();
            // Codes other than the three progress constants are ignored.
            switch (msg.what) {
                case PROGRESS_START:
                    topbar.showProgress();
                    break;
                case PROGRESS_LOADING:
                    int progress = msg.arg1;
                    topbar.setProgress(progress);
                    break;
                case PROGRESS_END:
                    topbar.hideProgress();
                    break;
            }
        }
    }

    @Override
    protected void onClickNavigation() {
        // The navigation icon acts like the back key: it steps back in the web history first and
        // falls back to the base behaviour only when it cannot.
        if (!goBack()) {
            super.onClickNavigation();
        }
    }
}
