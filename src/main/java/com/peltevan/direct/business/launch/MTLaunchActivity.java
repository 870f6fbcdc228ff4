/*
 * Gates app start on privacy consent, checked again on every resume. Without a stored agreement, a
 * dialog that cannot be dismissed shows the privacy page in a WebView. Agreeing stores the flag,
 * runs post-consent setup, enables push auto-init and routes onward, while refusing closes the
 * activity. Routing runs as a delayed Runnable kept in mPendingRoute, which onPause clears, so a
 * route queued before a pause does nothing. Links tapped inside the privacy page arrive as
 * JavaScript prompts and open MTCommonWebviewActivity.
 */
package com.peltevan.direct.business.launch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.huawei.hms.push.HmsMessaging;
import com.fenvolin.lib.design.widget.dialog.SafeDialog;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.wdutils.AppUtils;
import com.fenvolin.wdutils.DisplayUtils;
import com.fenvolin.wdutils.UiUtils;
import com.peltevan.direct.R;
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.businessbase.account.UnitAccountHelper;
import com.peltevan.direct.library.librarybase.ui.activity.MTBaseActivity;
import com.peltevan.direct.library.librarybase.util.MTSharedStorage;
import com.peltevan.direct.library.librarybase.util.PageRouter;
import com.peltevan.direct.library.network.NetworkUtil;
import com.qualator.lib.wdjsbridge.core.BridgeUrlParser;
import com.qualator.lib.wdjsbridge.core.JsBridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 启动页：先确认隐私协议，再进入登录、选店或主页
 */

public class MTLaunchActivity extends MTBaseActivity {

    private static Logger logger = LoggerFactory.getLoggerByName("WDLiveLaunchActivity");

    /**
     * The WebView inside the privacy dialog. It is assigned only when the dialog's onCreate runs,
     * not when the activity is created.
     */
    private WebView                             mWeb;
    /**
     * Kept so that a repeated resume does not stack a second dialog, and so each button can check
     * that the dialog is still open before acting.
     */
    private SafeDialog mPrivacyDialog;
    /**
     * The only routing Runnable allowed to fire. Null means no route is pending.
     */
    private Runnable mPendingRoute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLayoutId(R.layout.activity_launch);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on each resume rather than once in onCreate, so returning here after agreeing, or
        // after the linked page was opened, re-evaluates consent.
        boolean privacyAlreadyAgree = MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).getBoolean("sp_key_privacy_agree", false);
        if (!privacyAlreadyAgree) {
            showPrivacyDialog();
        } else {
            gotoNextPage();
        }
    }

    private void showPrivacyDialog() {
        // Opening a link from the privacy page pauses this activity, and the later onResume would
        // otherwise build a second dialog over the first.
        if (mPrivacyDialog != null && mPrivacyDialog.isShowing()) {
            return;
        }
        mPrivacyDialog = new SafeDialog(MTLaunchActivity.this, 0) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.live_privacy_view);
                // Sizes follow the screen. For example, on a 1080 by 2340 px screen the dialog is
                // 864 px wide and its root view 1404 px tall.
                int screenWidth = (int) (DisplayUtils.getScreenWidth(MTLaunchActivity.this) * 0.8);
                int screenHeight = (int) (DisplayUtils.getScreenHeight(MTLaunchActivity.this) * 0.6);

                int rootViewMarginDpVal = 90;
                Window dialogWindow = getWindow();
                // The window width is fixed while its height wraps content. The height is then
                // forced on the root view instead.
                dialogWindow.setLayout(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                View rootView = findViewById(R.id.root_view);
                ViewGroup.LayoutParams rootViewLayoutParams = rootView.getLayoutParams();
                rootViewLayoutParams.height = screenHeight;
                rootView.setLayoutParams(rootViewLayoutParams);

                mWeb = findViewById(R.id.webview);
                ViewGroup.LayoutParams layoutParams = mWeb.getLayoutParams();
                // The WebView is 90 dp shorter than the root view. At a density of 3, that is 1404
                // minus 270, or 1134 px, in the example above.
                layoutParams.height = screenHeight - UiUtils.dpToPx(WDLiveApp.WDLiveAppContext, rootViewMarginDpVal);
                mWeb.setLayoutParams(layoutParams);

                mWeb.setHorizontalScrollBarEnabled(false);
                WebSettings webSettings = mWeb.getSettings();
                webSettings.setSavePassword(false);
                webSettings.setBuiltInZoomControls(false);
                webSettings.setDisplayZoomControls(false);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setDatabaseEnabled(true);
                webSettings.setGeolocationEnabled(true);
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setUseWideViewPort(true);
                webSettings.setAllowFileAccess(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
                // The user agent is extended before the first loadUrl, so the very first request
                // already carries it.
                appendWebViewUA(webSettings);

                mWeb.loadUrl("https://www.app-host.example/m/h5-live/privacy.html");
                mWeb.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                        super.onPageStarted(view, url, facIcon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }

                    // Only a main-frame failure swaps in the bundled copy of the privacy page. A
                    // failed image or script leaves the loaded page in place.
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                        if (request.isForMainFrame()) {
                            view.loadUrl("file:///android_asset/privacy.html");
                        }
                        logger.debug("onReceivedError");
                    }

                    // The base handler cancels the load, and the bundled page is then loaded for
                    // every SSL error, whichever frame caused it.
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        super.onReceivedSslError(view, handler, error);
                        view.loadUrl("file:///android_asset/privacy.html");
                        logger.debug("onReceivedSslError");
                    }

                    // This treats HTTP error statuses like network errors: a main-frame failure
                    // loads the bundled copy, and subresource failures are only logged.
                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        super.onReceivedHttpError(view, request, errorResponse);
                        if (request.isForMainFrame()) {
                            view.loadUrl("file:///android_asset/privacy.html");
                        }
                        logger.debug("onReceivedHttpError");
                    }
                });
                // The privacy page's links reach the app as prompt() calls whose message is a
                // bridge URL. Its trimmed, non-empty "url" parameter opens the common web screen,
                // with every parameter passed as a string extra.
                mWeb.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, android.webkit.JsPromptResult result) {
                        JSONObject bridgeJsParam = BridgeUrlParser.parseBridgeUrl(message).param;
                        Bundle bundle = parseJSONObjToBundle(bridgeJsParam);
                        String actionUrl = bundle.getString("url");
                        if (!TextUtils.isEmpty(actionUrl)) {
                            Intent intent = new Intent();
                            setBundleToIntent(intent,bundle);
                            intent.setClass(WDLiveApp.WDLiveAppContext, MTCommonWebviewActivity.class);
                            // The start goes through the application context, which is not an
                            // activity, so the platform requires a new task flag.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            WDLiveApp.WDLiveAppContext.startActivity(intent);
                        }
                        // Every prompt is cancelled and reported as handled, even when there is no
                        // url. The page's prompt() gets null, and no native prompt dialog ever
                        // appears.
                        result.cancel();

                        return true;
                    }
                });

                // The isShowing check ignores a second tap that lands after the dialog is already
                // gone. Post-consent setup runs first, then the flag is stored with commit, which
                // writes synchronously, before routing starts.
                findViewById(R.id.live_dialog_ageree).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPrivacyDialog != null && mPrivacyDialog.isShowing()) {
                            mPrivacyDialog.dismiss();
                            AppConfig.initAfterPrivacyAgreed();
                            MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putBoolean("sp_key_privacy_agree", true).commit();
                            HmsMessaging.getInstance(MTLaunchActivity.this).setAutoInitEnabled(true);
                            gotoNextPage();
                        }
                    }
                });
                // Refusing stores nothing, so the next launch asks again.
                findViewById(R.id.live_dialog_no_agree).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPrivacyDialog != null && mPrivacyDialog.isShowing()) {
                            mPrivacyDialog.dismiss();
                            finish();
                        }
                    }
                });
            }
        };
        // With both settings off, back presses and outside touches are ignored, and only the two
        // buttons can close the dialog.
        mPrivacyDialog.setCancelable(false);
        mPrivacyDialog.setCanceledOnTouchOutside(false);
        mPrivacyDialog.show();
    }

    /**
     * Appends app, network and bridge details to the WebView's existing user agent. With Wi-Fi,
     * for example, the suffix reads " WDAPP(WD/<appVersion>) NetType/WIFI platform/android
     * appid/<package> apiv/<apiv> <bridge version>".
     */
    private void appendWebViewUA(WebSettings settings) {

        String appid = AppUtils.getPackageName(this);
        String apiv = AppUtils.getApiVersion(this);
        String appVersion = AppUtils.getAppVersion(this);
        String networkType;
        boolean isAvaliable = NetworkUtil.isNetworkAvailable(MTLaunchActivity.this);
        // With no connection, the network class is never queried.
        if (!isAvaliable) {
            networkType = "Unavailable";
        } else {
            // 获取失败时按 Other 处理
            int t = -1;
            try {
                t = NetworkUtil.getNetworkClass(this, NetworkUtil.getNetworkType(this));
            } catch (Exception e) {
            }
            switch (t) {
                case 0:
                    networkType = "WIFI";
                    break;
                case 1:
                    networkType = "2G";
                    break;
                case 2:
                    networkType = "3G";
                    break;
                case 3:
                    networkType = "4G";
                    break;
                default:
                    networkType = "Other";
                    break;
            }
        }

        String ua = settings.getUserAgentString();
        // A null agent is treated as empty, so the result never begins with the text "null".
        if (ua == null) {
            ua = "";
        }
        ua += " WDAPP(WD/" + appVersion + ") NetType/" + networkType + " platform/android appid/" + appid + " apiv/" + apiv + " " + JsBridge.getVersion();
        settings.setUserAgentString(ua);

        logger.debug("ua:" + ua);

    }

    /**
     * A null JSON object becomes a null map and then an empty bundle. A missing parameter object
     * therefore makes getString("url") return null instead of throwing.
     */
    private Bundle parseJSONObjToBundle(JSONObject json) {
        Bundle bundle = parseMapToBundle(parseJSONObjToMap(json));
        return bundle;
    }
    /**
     * Copies each key as a string extra. Values that are not strings would come back from
     * getString as null, but bundles built by parseMapToBundle hold only strings. A null intent or
     * bundle copies nothing.
     */
    public static void setBundleToIntent(Intent destIntent, Bundle sourceBundle){
        if(destIntent != null && sourceBundle != null) {
            Set<String> mSet = sourceBundle.keySet();
            Iterator<String> it = mSet.iterator();
            while (it.hasNext()) {
                String key = it.next();
                destIntent.putExtra(key, sourceBundle.getString(key));
            }
        }
    }

    /**
     * A null map yields an empty bundle, never null.
     */
    private Bundle parseMapToBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        if (map != null) {
            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }

    /**
     * optString turns numbers and nested objects into their text, and values that are empty before
     * trimming are dropped. Trimming comes after that check, so "  a  " is stored as "a" while "
     * " is stored as an empty string.
     */
    private Map<String, String> parseJSONObjToMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            String value = json.optString(key);

            if (!TextUtils.isEmpty(value)) {
                map.put(key, value.trim());
            }

        }
        return map;
    }
    /**
     * Each call replaces the pending Runnable, and a Runnable fires after 500 ms only if it is
     * still the pending one. A resume and a consent tap close together therefore route once, and a
     * pause in between cancels routing. A logged-out user goes to login. A logged-in user without
     * a selected shop goes to shop selection unless the account is a merchant account, in which
     * case they go to the main page. The activity then finishes, so back does not return here.
     */
    private void gotoNextPage() {
        mPendingRoute = new Runnable() {
            @Override
            public void run() {
                if (mPendingRoute != this) {
                    return;
                }
                mPendingRoute = null;
                if (!AppConfig.isLogin()) {
                    //没有登录，先去登录
                    PageRouter.openPage(MTLaunchActivity.this, "MTLiveLoginEntracePage");
                } else if (!AppConfig.hasSelectedShop() && !UnitAccountHelper.isMerchantAccount()) {
                    //有登录，且还没选择直播间，去选直播间
                    PageRouter.openPage(MTLaunchActivity.this, "MTSelectShopPage");
                } else {
                    PageRouter.openPage(MTLaunchActivity.this, "MTLiveMainPage");
                }
                finish();
            }
        };
        UiUtils.runDelayed(mPendingRoute, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The queued Runnable still runs, but it finds the token cleared and returns. The next
        // resume schedules a fresh one.
        mPendingRoute = null;
    }

    @Override
    public boolean isNeedAppbar() {
        return false;
    }
}
