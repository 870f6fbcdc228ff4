/*
 * Platform WebView that adds the library's defaults and guards. Construction strips MQQBrowser
 * tokens from the user agent, appends an app identifier, syncs cookies, sets up the web settings
 * and schedules a single blank-page check. Every loadUrl and postUrl goes through file-access,
 * dangerous-file and resource-filter checks first, and becomes a no-op after a successful destroy.
 * The blank-page check reads the SysWebViewClient through WebViewCompat and reports to the
 * ExceptionsMonitor and to analytics. Init statistics are sent once, on the first onPause.
 */
package com.qualator.lib.webview.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.view.ViewCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.WDWebX5;
import com.qualator.lib.webview.ResourceInterceptor;
import com.qualator.lib.webview.cookie.CookieSyncCallback;
import com.qualator.lib.webview.cookie.LoginCookieSync;
import com.qualator.lib.webview.cookie.WebCookieHelper;
import com.qualator.lib.webview.util.BannerRemover;
import com.qualator.lib.webview.util.DeviceUtils;
import com.qualator.lib.webview.util.UrlChecker;
import com.qualator.lib.webview.util.WebViewUTUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class SystemWebView extends WebView {

    private WDWebView.ExceptionsMonitor exceptionsMonitor;
    private boolean jsBridgeInjected;
    /**
     * reportStats sends webview_init_time as -1 while this is 0, otherwise initEndTime minus this
     * value.
     */
    private long initStartTime;
    private long initEndTime;
    /**
     * Reused by getStats, which clears and refills it on every call, so a kept reference is reset
     * by the next call; traceBlankPage copies it before adding keys.
     */
    private Map<String, String> stats = new HashMap<>();
    /**
     * Null means accessibility was never changed here; set to true only when
     * disableAccessibilityIfNeeded turned it off, so restoreAccessibility acts only then.
     */
    private Boolean savedAccessibilityState;
    private String userAgent = "";
    private boolean enabled = true;
    /**
     * Replaced in init by WDWebX5's timeout; a value of 0 disables the blank-page check.
     */
    private long blankPageCheckDelay = 5 * 1000;//默认5秒
    /**
     * Set only when super.destroy returns normally; loadUrl and postUrl return early once it is
     * true.
     */
    private boolean destroyed = false;
    /**
     * True only for the instance whose increment brings WDWebX5's load count to exactly 1.
     */
    private boolean firstCreate = false;
    private boolean statsReported = false;

    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SystemWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (isDestroyed()) {
            return;
        }
        if (additionalHttpHeaders == null) {
            additionalHttpHeaders = new HashMap<>();
        }
        if (WDWebX5.getInstance().isUrlFilterEnabled()) {
            // When the caller passed a map, the header is written into that same map and stays
            // there after the call.
            additionalHttpHeaders.put("x-referer", "https://android.webapp.example/");
        }

        // 检查已知的illegal url并进行预处理
        UrlChecker.applyFileAccessPolicy(getSettings(), url);
        // The file-access policy is applied to the settings before this check, so it takes effect
        // even when the URL is then rejected; rejected or filtered URLs return silently with
        // nothing loaded.
        if (UrlChecker.isDangerFileUrl(getContext(), url)) {
            return;
        }

        if (ResourceInterceptor.getInstance().shouldFilter(url)) {
            return;
        }

        WebViewUTUtil.reportCookieLogin(getContext(), url);

        // On KitKat and later, javascript: URLs go to evaluateJavascript with no result callback,
        // so the header map is unused; for example "javascript:init()" never reaches
        // super.loadUrl.
        if (!TextUtils.isEmpty(url) && url.startsWith("javascript:") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            super.evaluateJavascript(url, null);
        } else {
            super.loadUrl(url, additionalHttpHeaders);
        }
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        // Same guard order as loadUrl, but no x-referer header is added and javascript: URLs get
        // no special handling.
        if (isDestroyed()) {
            return;
        }

        // 检查已知的illegal url并进行预处理
        UrlChecker.applyFileAccessPolicy(getSettings(), url);
        if (UrlChecker.isDangerFileUrl(getContext(), url)) {
            return;
        }

        if (ResourceInterceptor.getInstance().shouldFilter(url)) {
            return;
        }

        WebViewUTUtil.reportCookieLogin(getContext(), url);

        super.postUrl(url, postData);
    }

    private void init() {
        WDWebX5.getInstance().incrementLoadCount();
        firstCreate = WDWebX5.getInstance().getLoadCount() == 1;
        jsBridgeInjected = false;
        blankPageCheckDelay = WDWebX5.getInstance().getTimeoutMillis();

        // Tokens containing MQQBrowser are dropped and every kept token gets a trailing space; for
        // example "A/1 MQQBrowser/6 B/2" becomes "A/1 B/2 ".
        String userAgent = getSettings().getUserAgentString().trim();
        String[] userAgentSplits = userAgent.split(" ");
        StringBuilder finalUA = new StringBuilder();
        for (int i = 0; i < userAgentSplits.length; i++) {
            if (!userAgentSplits[i].contains("MQQBrowser")) {
                finalUA.append(userAgentSplits[i] + " ");
            }
        }
        getSettings().setUserAgentString(finalUA.toString());

        BannerRemover.installBannerRemover(getContext());
        // A configured cookie store is told onComplete; without one, LoginCookieSync syncs login
        // cookies instead.
        CookieSyncCallback cookieStore = WDWebX5.getInstance().getCookieStore();
        if (cookieStore != null) {
            cookieStore.onComplete();
        } else {
            // 为SystemWebView加载cookie
            LoginCookieSync.syncLoginCookies();
        }

        WebCookieHelper.getInstance().setAcceptThirdPartyCookies(this, true);

        //关闭系统无障碍功能
        disableAccessibilityIfNeeded();

        // 移除系统内置的js接口
        removeUnsafeJavascriptInterfaces();

        WebSettings webSettings = getSettings();
        webSettings.setSavePassword(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        //当文本太大，导致布局错乱时，设置为正常
        webSettings.setTextZoom(100);

        // Before Lollipop, plugins and file and content access are switched on; from Lollipop on,
        // mixed content is allowed in compatibility mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
        } else {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // File URLs may not read other file URLs or content from any other origin.
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        //打开弹窗
        webSettings.setSupportMultipleWindows(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        appendUserAgent(getSettings());

        // Remote debugging is switched on only for debuggable builds on KitKat and later; the
        // setting is static and applies to every WebView in the process.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && DeviceUtils.isDebuggable(getContext())) {
            setWebContentsDebuggingEnabled(true);
        }

        // isVideoEnabled returns false in this class, so the bridge is added only if a subclass
        // overrides it.
        if (isVideoEnabled()) {
            addVideoBridge();
        }

        initEndTime = System.currentTimeMillis();

        scheduleBlankPageCheck();
    }

    /**
     * Builds "<current UA> WDAPP(name/version) appid/id". The name comes from WDWebX5's app-name
     * map keyed by package, and the id is WDWebX5's config value, or the package name when that
     * value is empty. For example, package com.example.shop with name Shop, version 5.1 and an
     * empty config value gives "... WDAPP(Shop/5.1) appid/com.example.shop". A package missing
     * from the map prints as null.
     */
    private void appendUserAgent(WebSettings settings) {
        String currentUserAgent = settings.getUserAgentString();
        Log.w("WDWebView", currentUserAgent);
        String packageName = getContext().getPackageName();
        userAgent = currentUserAgent + " " + String.format("WDAPP(%s/%s) appid/%s",
                WDWebX5.getInstance().getAppNameMap().get(packageName),
                DeviceUtils.getAppVersion(getContext()),
                !TextUtils.isEmpty(WDWebX5.getInstance().getConfigValue()) ? WDWebX5.getInstance().getConfigValue() : packageName);
        settings.setUserAgentString(userAgent);
        Log.w("WDWebView", settings.getUserAgentString());
    }

    private void scheduleBlankPageCheck() {
        if (blankPageCheckDelay == 0) {
            return;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped for a detached view or when no network is connected, so offline loads
                // are not reported as blank.
                if (!ViewCompat.isAttachedToWindow(SystemWebView.this)) {
                    return;
                }
                if (!isNetworkConnected(getContext())) {
                    return;
                }
                // A page counts as blank when the client reports blocked or nothing is laid out
                // yet (content height 0); both the monitor and the analytics event are then
                // triggered.
                if (isWebViewBlocked() || getContentHeight() == 0) {
                    Log.e("WDWebView", "notify blank page happen!!!");
                    notifyBlankPage();
                    traceBlankPage();
                }
            }
        }, blankPageCheckDelay);
    }

    private void notifyBlankPage() {
        if (exceptionsMonitor != null) {
            exceptionsMonitor.notifyMaybeBlankPage(getUrl());
        }
    }

    public void setExceptionsMonitor(WDWebView.ExceptionsMonitor monitor) {
        // Only the first non-null monitor is kept; later calls are ignored.
        if (exceptionsMonitor == null) {
            exceptionsMonitor = monitor;
        }
    }

    private boolean isWebViewBlocked() {
        boolean blocked = false;
        // Without the GET_WEB_VIEW_CLIENT feature the client can't be read, so the result is
        // false; a client other than SysWebViewClient also gives false.
        if (WebViewFeature.isFeatureSupported("GET_WEB_VIEW_CLIENT")) {
            WebViewClient client = WebViewCompat.getWebViewClient(this);
            if (client instanceof SysWebViewClient) {
                blocked = ((SysWebViewClient) client).isBlocked();
            }
        }
        return blocked;
    }

    private void traceBlankPage() {
        if (isWebViewBlocked() || getContentHeight() == 0) {
            Log.e("WDWebView", "isWebViewBlocked:" + isWebViewBlocked());
            Log.e("WDWebView", "getContentHeight:" + getContentHeight());
            Log.e("WDWebView", "trace blank page!!!");
            String url = this.getUrl();
            // Empty URLs and any URL containing about:blank are not tracked; the event gets the
            // URL as arg1 and a copy of the stats plus the url as args.
            if (!TextUtils.isEmpty(url) && !url.contains("about:blank")) {
                HashMap<String, String> args = new HashMap<>(getStats());
                args.put("url", getUrl());
                WDUT.trackEvent(UTEventInfo.newBuilder().setEventId(3508).setArg1(url).setArgs(new HashMap<String, Object>(args)).build());
            }
        }
    }

    private void reportStats() {
        // The returned map is the shared stats instance, so these keys are added to it and cleared
        // by the next getStats call.
        Map<String, String> statisticData = getStats();
        // For example, times of 1000 and 1040 give "40"; an initStartTime of 0 gives "-1".
        statisticData.put("webview_init_time", initStartTime == 0 ? "-1" : String.valueOf(initEndTime - initStartTime));
        statisticData.put("webview_first_create", "" + firstCreate);
        statisticData.put("chromeVersion", String.valueOf(DeviceUtils.getChromeVersion(getContext())));
        statisticData.put("url", getUrl());
        statisticData.put("webViewClazz", getClass().getName());
        WebViewUTUtil.reportWebViewInit(statisticData);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!statsReported) {
            reportStats();
            statsReported = true;
        }
    }

    @Override
    public void destroy() {
        // Runs before the try, so it happens even if destroy then fails.
        clearConfigCallback();
        try {
            // If restoring accessibility or destroying throws, destroyed stays false and one retry
            // is posted.
            restoreAccessibility();
            super.destroy();
            destroyed = true;
        } catch (Throwable t) {
            Log.e("WDWebView", "WDWebView destroy exception, message:" + t.getMessage());
            retryDestroy();
        }
    }

    /**
     * Retries super.destroy once after 300 ms; a second failure is only logged, and a successful
     * retry sets destroyed.
     */
    private void retryDestroy() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    SystemWebView.super.destroy();
                    destroyed = true;
                } catch (Throwable t) {
                    Log.e("WDWebView", "WDWebView destroy again exception, message:" + t.getMessage());
                }
            }
        }, 300);
    }

    public boolean isVideoEnabled() {
        // 关闭h5视频播放全屏
        return false;
    }

    private void addVideoBridge() {
        // The flag keeps the interface from being added twice.
        if (!jsBridgeInjected) {
            addJavascriptInterface(new VideoJsBridge(), "_VideoEnabledWebView");
            jsBridgeInjected = true;
        }
    }

    /**
     * Looks up removeJavascriptInterface reflectively and removes the three listed names; any
     * reflective failure is printed and setup continues.
     */
    private void removeUnsafeJavascriptInterfaces() {
        try {
            // 只清除内置js方法
            Method removeJavascriptInterface = this.getClass().getMethod("removeJavascriptInterface", String.class);
            if (removeJavascriptInterface != null) {
                removeJavascriptInterface.invoke(this, "searchBoxJavaBridge_");
                removeJavascriptInterface.invoke(this, "accessibility");
                removeJavascriptInterface.invoke(this, "accessibilityTraversal");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Declares no members of its own; addVideoBridge registers an instance under
     * _VideoEnabledWebView.
     */
    public class VideoJsBridge {
    }

    // 清除BrowserFrame中静态的sConfigCallback引用
    private void clearConfigCallback() {
        // Below Jelly Bean, the field is reached through the type of WebView.mWebViewCore and then
        // its mBrowserFrame field. From Jelly Bean up to KitKat, BrowserFrame is loaded by name,
        // and KitKat and later do nothing. Nulling the static field drops the reference it held;
        // lookup failures are printed and ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Field mWebViewCoreField = WebView.class.getDeclaredField("mWebViewCore");
                Class<?> mWebViewCoreClz = mWebViewCoreField.getType();
                Field mBrowserFrameField = mWebViewCoreClz.getDeclaredField("mBrowserFrame");
                Class<?> mBrowserFrameClz = mBrowserFrameField.getType();
                Field sConfigCallbackField = mBrowserFrameClz.getDeclaredField("sConfigCallback");
                sConfigCallbackField.setAccessible(true);
                sConfigCallbackField.set(null, null);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> bfClz = Class.forName("android.webkit.BrowserFrame");
                Field sConfigCallback = bfClz.getDeclaredField("sConfigCallback");
                if (sConfigCallback != null) {
                    sConfigCallback.setAccessible(true);
                    sConfigCallback.set(null, null);
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    // 在API 17上关闭无障碍功能
    private void disableAccessibilityIfNeeded() {
        // Acts only on API 17; savedAccessibilityState prevents switching it off twice, and
        // nothing is recorded when accessibility was already off.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        if (savedAccessibilityState == null && isAccessibilityEnabled()) {
            savedAccessibilityState = true;
            setAccessibilityState(false);
        }
    }

    private boolean isAccessibilityEnabled() {
        AccessibilityManager accessibilityManager = (AccessibilityManager) this.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        return accessibilityManager.isEnabled();
    }

    private void setAccessibilityState(boolean state) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) this.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        try {
            // getDeclaredMethod plus setAccessible reaches the method even if it isn't public;
            // accessibility is reset after the call, and any failure, including a missing method,
            // is printed and ignored.
            Method setState = accessibilityManager.getClass().getDeclaredMethod("setAccessibilityState", boolean.class);
            setState.setAccessible(true);
            setState.invoke(accessibilityManager, state);
            setState.setAccessible(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void restoreAccessibility() {
        if (savedAccessibilityState != null) {
            setAccessibilityState(savedAccessibilityState);
        }
    }

    public Map<String, String> getStats() {
        stats.clear();
        stats.put("webview_core", "system");
        stats.put("is_net_connected", String.valueOf(isNetworkConnected(getContext())));
        return stats;
    }

    private boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                // Connected only when an active network exists and is both isConnected and in the
                // CONNECTED state; a missing service or any exception gives false.
                if (ni != null && ni.isConnected() && ni.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
            return false;
        } catch (Exception ignore) {
            return false;
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
