/*
 * Launch screen that lets the user in only after privacy consent and a storage permission. On
 * every resume it reads a stored consent flag. Without consent it shows a dialog that cannot be
 * cancelled; the dialog's web view loads the remote privacy URL when online, or a bundled asset
 * page otherwise, and falls back to that asset on load errors. Agreeing stores the flag and
 * requests the permission, while refusing finishes the activity. Once all permissions are granted,
 * it waits two seconds, opens the main or login route depending on login state, and finishes.
 * JavaScript prompts from the privacy page are turned into a Bundle and can open a Webview route.
 */
package com.peltevan.direct.business.launch;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import lib.foundation.android.common.util.AppInfoUtil;
import lib.foundation.android.common.util.ScreenUtil;
import lib.foundation.android.common.util.ThreadUtil;
import lib.foundation.framework.device.permission.PermissionCallback;
import lib.foundation.framework.device.permission.PermissionDialog;
import lib.foundation.framework.log.Logger;
import lib.foundation.framework.log.LoggerFactory;
import lib.foundation.framework.ui.widget.dialog.BaseDialog;
import lib.live.app.base.network.NetworkUtil;
import lib.live.app.base.router.core.EnvHelper;
import lib.live.app.config.EnvConfig;
import lib.live.app.web.h5.url.UrlConfig;
import lib.web.bridge.js.protocol.JsMessage;
import lib.web.bridge.js.protocol.WebUserAgent;

import com.fenvolin.lib.wdpermission.vdnecessary.VDNecessaryPInfo;
import com.peltevan.direct.R;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.library.librarybase.ui.activity.WDLiveBaseActivity;
import com.peltevan.direct.library.librarybase.util.SharedStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WDLiveLaunchActivity extends WDLiveBaseActivity {
    /**
     * Assigned in the privacy dialog's onCreate, and null until that dialog has been created.
     */
    public WebView webView;
    public static Logger logger2 = LoggerFactory.getLogger("WDLiveLaunchActivity");
    /**
     * Kept so showPrivacyDialog and both button handlers can check whether the dialog is still
     * showing.
     */
    public BaseDialog privacyDialog;
    /**
     * Non-null while a dialog built by requestStoragePermission is pending. onDialogClick clears
     * it, and only then will a new request be built.
     */
    public PermissionDialog permissionDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLayoutId(R.layout.activity_launch);
        super.onCreate(savedInstanceState);
    }


    @Override
    public boolean isNeedAppbar() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check runs on every resume, so coming back to this screen shows the dialog again, or
        // requests the permission again, until one of them leads away.
        boolean flag = SharedStorage.forModule(SharedStorage.ModuleName.LIVE).getBoolean("sp_key_privacy_agree", false);
        if (!flag) {
            showPrivacyDialog();
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Returns false without showing anything when the activity is destroyed or a permission dialog
     * is already pending. The destroyed check runs only on API 17 and later, where isDestroyed
     * exists. Otherwise it builds and shows a dialog for one storage permission and returns true.
     */
    public final boolean requestStoragePermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()){
            return false;
        }
        if (this.permissionDialog != null) {
            return false;
        }
        // Describes the single required permission through its name, tip and description strings
        // and its icon.
        VDNecessaryPInfo info = new VDNecessaryPInfo();
        info.name = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        info.tip = "\u8bbf\u95ee\u4f60\u8bbe\u5907\u4e0a\u7684\u7167\u7247\u3001\u5a92\u4f53\u5185\u5bb9\u548c\u6587\u4ef6";
        info.desc = "\u5b58\u50a8\u7a7a\u95f4";
        info.icon = R.drawable.ic_kdwd_permission_storage;

        List<VDNecessaryPInfo> pInfoList = new ArrayList<>();
        pInfoList.add(info);

        PermissionDialog.Builder builder = new PermissionDialog.Builder();
        builder.setActivity(this);
        // 运行时权限列表
        builder.setPermissions(pInfoList);
        builder.setChannel("1");
        // 运行时权限回调接口，用于权限处理
        builder.setCallback(new PermissionCallback() {

            @Override
            public void onDialogClick(Context context, DialogInterface dialog, int button) {
                super.onDialogClick(context, dialog, button);
                permissionDialog = null;
            }
            @Override
            public void onAllGranted() {
                // Routing waits 2000 ms, and nothing here cancels this Runnable.
                ThreadUtil.postDelayed(new Runnable() {
                    public void run() {
                        // Logged-in users go to the main route and others to the login entry
                        // route. finish then removes the launch screen from the back stack.
                        if (EnvConfig.isLoggedIn()) {
                            EnvHelper.open(WDLiveLaunchActivity.this, "WDLiveMain");
                        } else {
                            EnvHelper.open(WDLiveLaunchActivity.this, "WDLiveLoginEntrace");
                        }
                        finish();
                    }
                }, 2000L);
            }
        });
        this.permissionDialog = builder.build();
        this.permissionDialog.show();
        return true;
    }

    public final void showPrivacyDialog() {
        // Does nothing while a dialog is visible. A dialog that was dismissed is replaced by a new
        // instance.
        if ((this.privacyDialog != null) && (this.privacyDialog.isShowing())) {
            return;
        }
        this.privacyDialog = new WDLiveLaunchActivity.WDLivePrivacyDialog(this, 0);
        // Neither the back key nor a tap outside can close the dialog, so only its two buttons
        // leave it.
        this.privacyDialog.setCancelable(false);
        this.privacyDialog.setCanceledOnTouchOutside(false);
        this.privacyDialog.show();
    }

    /**
     * Inner, non-static dialog, so it can assign the activity's webView field and call the
     * activity's helpers and finish. It sizes itself from the screen when it is created.
     */
    class WDLivePrivacyDialog
            extends BaseDialog {
        WDLivePrivacyDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.live_privacy_view);
            // Width is 80% of the screen and the root height is 60%. The web view gets that height
            // minus a 90 dp offset. Example: a 2000 px tall screen gives a root of 1200 px, and if
            // dip2px yields 270 px the web view is 930 px tall.
            int dialogWidth = (int) (ScreenUtil.getScreenWidth(WDLiveLaunchActivity.this) * 0.8D);
            int dialogHeight = (int) (ScreenUtil.getScreenHeight(WDLiveLaunchActivity.this) * 0.6D);
            int offset = ThreadUtil.dip2px(WDLiveApp.WDLiveAppContext, 90.0F);
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the window height follows the root
            // view, whose height is fixed just below.
            getWindow().setLayout(dialogWidth, -2);
            View rootView = findViewById(R.id.root_view);
            ViewGroup.LayoutParams linearLayoutParams = rootView.getLayoutParams();
            linearLayoutParams.height = dialogHeight;
            rootView.setLayoutParams(linearLayoutParams);

            webView = (WebView) findViewById(R.id.webview);
            linearLayoutParams = webView.getLayoutParams();
            linearLayoutParams.height = dialogHeight - offset;
            webView.setLayoutParams(linearLayoutParams);
            webView.setHorizontalScrollBarEnabled(false);

            WebSettings setting = webView.getSettings();
            setting.setSavePassword(false);
            setting.setBuiltInZoomControls(false); // 是否使用内置的缩放机制
            setting.setDisplayZoomControls(false); // 是否显示缩放按钮
            setting.setJavaScriptEnabled(true); // 设置支持javascript脚本
            setting.setDomStorageEnabled(true);
            setting.setDatabaseEnabled(true);
            setting.setGeolocationEnabled(true); // 启用定位
            // With caching off, each load fetches the page again.
            setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
            setting.setUseWideViewPort(true);
            setting.setAllowFileAccess(false); // 禁止访问文件
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode exists only on API 21 and later. It lets a secure page load
                // some insecure subresources.
                setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            // Set before loadUrl below, so the first request already carries the extended user
            // agent.
            appendUserAgent(setting);
            // When offline, the bundled asset copy is loaded directly instead of the remote
            // privacy URL.
            if (NetworkUtil.isConnected(WDLiveLaunchActivity.this)){
                String privacyUrl = UrlConfig.getPrivacyUrl();
                webView.loadUrl(privacyUrl);
            } else {
                webView.loadUrl("file:///android_asset/privacy.html");
            }

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                    super.onPageStarted(view, url, facIcon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                // A main-frame load or HTTP error, or any SSL error, replaces the page with the bundled asset copy.
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    if (request.isForMainFrame()) {
                        view.loadUrl("file:///android_asset/privacy.html");
                    }
                    logger2.debug("onReceivedError");
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);

                    if (request.isForMainFrame()) {
                        view.loadUrl("file:///android_asset/privacy.html");
                    }
                    logger2.debug("onReceivedHttpError");
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // The default super implementation cancels the load. The asset page is then
                    // loaded whichever frame failed.
                    super.onReceivedSslError(view, handler, error);

                    view.loadUrl("file:///android_asset/privacy.html");
                    logger2.debug("onReceivedSslError");
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                    // Prompts from any page other than the privacy page are cancelled and
                    // consumed, so no JavaScript dialog appears for them.
                    if (!isPrivacyPage(url)) {
                        result.cancel();
                        return true;
                    }
                    // A null params object gives an empty Bundle through toStringMap and
                    // mapToBundle. getString("url") then returns null, and nothing is opened.
                    JSONObject json = JsMessage.parse(message, new String[0]).params;
                    Bundle args = parseBundle(json);
                    String id = args.getString("url");
                    // Only a non-empty "url" parameter opens the Webview route. In every case
                    // the prompt is consumed and cancelled.
                    if(!TextUtils.isEmpty(id)) {
                        EnvHelper.openWithExtras(WDLiveLaunchActivity.this, "Webview", args);
                    }
                    result.cancel();
                    return true;
                }
            });




            findViewById(R.id.live_dialog_ageree).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The isShowing check makes a second tap a no-op once the dialog is
                            // dismissed, so the flag is not written twice and the permission is
                            // not requested twice.
                            if ((privacyDialog != null) && (privacyDialog.isShowing())) {
                                privacyDialog.dismiss();
                                // commit writes synchronously, so the next onResume sees consent
                                // and skips the dialog.
                                SharedStorage.forModule(SharedStorage.ModuleName.LIVE).edit().putBoolean("sp_key_privacy_agree", true).commit();
                                runStoragePermission();
                            }
                        }
                    });
            findViewById(R.id.live_dialog_no_agree).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Refusing stores nothing, so the dialog appears again on the next
                            // launch.
                            if ((privacyDialog != null) && (privacyDialog.isShowing())) {
                                privacyDialog.dismiss();

                                finish();

                            }
                        }
                    });
        }
    }

    /**
     * Called from the agree button, which ignores the boolean result.
     */
    private boolean runStoragePermission() {
        return requestStoragePermission();
    }
    private Bundle parseBundle(JSONObject json) {
        return jsonToBundle(json);
    }

    /**
     * Accepts the bundled asset page by prefix, or any page whose scheme and host match the
     * configured privacy URL, ignoring case; the path is not compared. Example: another path on
     * the same host passes, but the same host over a different scheme fails. An empty URL, or an
     * empty configured privacy URL, is rejected.
     */
    private boolean isPrivacyPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("file:///android_asset/privacy.html")) {
            return true;
        }
        String privacyUrl = UrlConfig.getPrivacyUrl();
        if (TextUtils.isEmpty(privacyUrl)) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri privacy = Uri.parse(privacyUrl);
        String host = page.getHost();
        String scheme = page.getScheme();
        // A URL without a host or scheme, such as a relative or opaque one, is rejected.
        return host != null && scheme != null
                && host.equalsIgnoreCase(privacy.getHost())
                && scheme.equalsIgnoreCase(privacy.getScheme());
    }

    /**
     * Works in two steps: JSON to a trimmed string map, then the map to string extras.
     */
    public final Bundle jsonToBundle(JSONObject json) {
        return mapToBundle(toStringMap(json));
    }

    /**
     * Returns null for null input. Otherwise it keeps every key whose optString value is
     * non-empty, storing that value trimmed. Emptiness is tested before trimming, so a value of "
     * " is kept as "".
     */
    public final Map<String, String> toStringMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, String> result = new HashMap();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = json.optString(key);
            if (!TextUtils.isEmpty(value)) {
                result.put(key, value.trim());
            }
        }
        return result;
    }

    /**
     * A null map gives an empty Bundle. Each entry becomes a string extra under the same key.
     */
    public final Bundle mapToBundle(Map<String, String> result) {
        Bundle bundle = new Bundle();
        if (result == null) {
            return bundle;
        }
        Iterator<String> itor = result.keySet().iterator();
        while (itor.hasNext()) {
            String key = (String) itor.next();
            String value = result.get(key);
            bundle.putString(key, value);
        }
        return bundle;
    }

    /**
     * Adds the app version, network type, platform, app id, API version and the bridge suffix to
     * the web view's existing user agent.
     */
    public final void appendUserAgent(WebSettings setting) {
        String appID = AppInfoUtil.getAppId(this);
        String apiVer = AppInfoUtil.getApiVersion(this);
        String appVer = AppInfoUtil.getAppVersion(this);
        String netType;
        // networkType
        if (NetworkUtil.isNetworkAvailable(this)) {
            try {
                // Codes 0 to 3 map to WIFI, 2G, 3G and 4G. Any other code, or an exception during
                // the lookup, gives Other, and no available network gives Unavailable.
                int type = NetworkUtil.getNetworkType(this, NetworkUtil.getNetworkInfo(this));
                switch (type) {
                    case 0:
                        netType = "WIFI";
                        break;
                    case 1:
                        netType = "2G";
                        break;
                    case 2:
                        netType = "3G";
                        break;
                    case 3:
                        netType = "4G";
                        break;
                    default:
                        netType = "Other";
                        break;
                }
            } catch (Exception e) {
                netType = "Other";
            }
        } else {
            netType = "Unavailable";
        }

        String userAgent = setting.getUserAgentString();

        // A null base user agent is treated as empty, which leaves the result with a leading
        // space. Example: app version 1.0 on WIFI gives "WDAPP(WD/1.0) NetType/WIFI
        // platform/android appid/…" after the base string.
        userAgent = (userAgent == null ? "" : userAgent) + " WDAPP(WD/" + appVer + ") " + "NetType/" + netType + " " + "platform/android " + "appid/" + appID + " " + "apiv/" + apiVer + " " + WebUserAgent.getSuffix();
        setting.setUserAgentString(userAgent);
        logger2.debug("ua:" + userAgent);
    }
}
