/*
 * A WebView that applies a fixed settings profile and user agent at construction and filters every
 * navigation before it reaches the engine. The constructor records whether the X5 extension or the
 * system core is active. It also bumps a shared load counter, syncs login cookies, and schedules a
 * single delayed blank-page check that notifies a monitor and tracks an event. Statistics are
 * gathered in one reused map and reported once on the first pause. destroy clears static engine
 * callbacks, restores accessibility state changed at init, and retries the engine teardown after a
 * delay if it throws.
 */
package com.qualator.lib.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.webkit.JavascriptInterface;

import androidx.core.view.ViewCompat;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.qualator.lib.webview.cookie.CookieSyncCallback;
import com.qualator.lib.webview.cookie.LoginCookieSync;
import com.qualator.lib.webview.cookie.WebCookieHelper;
import com.qualator.lib.webview.internal.WDWebViewClient;
import com.qualator.lib.webview.util.BannerRemover;
import com.qualator.lib.webview.util.DeviceUtils;
import com.qualator.lib.webview.util.UrlChecker;
import com.qualator.lib.webview.util.WebViewUTUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WDWebView extends WebView {

  public interface ExceptionsMonitor {
    void notifyMaybeBlankPage(String url);
  }

  /**
   * getStatParams clears and refills this same instance, so callers that need a stable copy must
   * copy it.
   */
  private Map<String, String> statParams = new HashMap<>();
  private String userAgent = "";
  private ExceptionsMonitor exceptionsMonitor;
  private long createStartTime;
  private long createEndTime;
  private boolean transparentVideo = true;
  /**
   * This default is replaced in initWebView by the configured timeout. A value of 0 disables the
   * blank check entirely.
   */
  private long blankCheckDelay = 5_000L;
  private boolean destroyed = false;
  /**
   * True only for the instance whose increment brings the shared load count to exactly 1.
   */
  private boolean firstCreate = false;
  private boolean reported = false;
  /**
   * Null means accessibility has not been touched. It is set to true only when initWebView
   * switches accessibility off, and restoreAccessibilityState turns it back on.
   */
  private Boolean accessibilityState;
  private boolean videoBridgeAdded;

  public WDWebView(Context context) {
    super(context);
    initWebView();
  }

  public WDWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initWebView();
  }

  public WDWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initWebView();
  }

  @Override
  public void loadUrl(String url) {
    loadUrl(url, null);
  }

  @Override
  public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
    if (destroyed) {
      return;
    }

    // A null map is replaced because the header may be added below. A map passed in by the caller
    // is mutated in place.
    if (additionalHttpHeaders == null) {
      additionalHttpHeaders = new HashMap<>();
    }

    if (WDWebX5.getInstance().isUrlFilterEnabled()) {
      additionalHttpHeaders.put("x-referer", "https://android.shop.example/");
    }

    UrlChecker.applyFileAccessPolicy(getSettings(), url);
    if (UrlChecker.isDangerFileUrl(getContext(), url)) {
      return;
    }

    if (ResourceInterceptor.getInstance().shouldFilter(url)) {
      return;
    }

    WebViewUTUtil.reportCookieLogin(getContext(), url);
    // On KITKAT and later, javascript: URLs are run through evaluateJavascript instead of being
    // loaded. Null or empty URLs fall through to super.loadUrl.
    if (!TextUtils.isEmpty(url) && url.startsWith("javascript:") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      super.evaluateJavascript(url, null);
    } else {
      super.loadUrl(url, additionalHttpHeaders);
    }
  }

  @Override
  public void postUrl(String url, byte[] postData) {
    if (destroyed) {
      return;
    }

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

  private void initWebView() {
    createStartTime = System.currentTimeMillis();
    if (getX5WebViewExtension() != null) {
      WDWebX5.getInstance().setWebViewType(WDWebX5.WebViewType.TBS_X5);
    } else {
      WDWebX5.getInstance().setWebViewType(WDWebX5.WebViewType.SYSTEM);
    }

    WDWebX5.getInstance().incrementLoadCount();
    // The counter is shared across instances through the WDWebX5 singleton, so only the first view
    // created reports a first create.
    firstCreate = WDWebX5.getInstance().getLoadCount() == 1;

    videoBridgeAdded = false;
    this.blankCheckDelay = WDWebX5.getInstance().getTimeoutMillis();

    // Drops every space-separated token containing MQQBrowser and leaves a trailing space. For
    // example, "A MQQBrowser/x B" becomes "A B ". appendUserAgent later adds its own suffix after
    // this cleaned string.
    String ua = getSettings().getUserAgentString();
    String[] items = ua.trim().split(" ");
    StringBuilder clearUA = new StringBuilder();
    for (int i = 0; i < items.length; i++) {
      if (!items[i].contains("MQQBrowser")) {
        clearUA.append(items[i] + " ");
      }
    }
    getSettings().setUserAgentString(clearUA.toString());


    BannerRemover.installBannerRemover(getContext());

    // start init cookie store info
    CookieSyncCallback syncCallback = WDWebX5.getInstance().getCookieStore();
    // A configured cookie store is told to complete. Only when none is set are login cookies
    // synced directly.
    if (syncCallback != null) {
      syncCallback.onComplete();
    } else {
      LoginCookieSync.syncLoginCookies();
    }
    WebCookieHelper.getInstance().setAcceptThirdPartyCookies(this, true);

    // Both calls must run before any page loads: the first may switch accessibility off, and the
    // second removes three named JavaScript interfaces.
    fixAccessibilityBug();
    removeUnsafeInterfaces();

    WebSettings settings = getSettings();
    settings.setSavePassword(false);
    settings.setBuiltInZoomControls(true);
    settings.setDisplayZoomControls(false);
    settings.setDatabaseEnabled(true);
    settings.setGeolocationEnabled(true);
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    settings.setUseWideViewPort(true);
    settings.setJavaScriptEnabled(true);
    settings.setTextZoom(100);
    // Below API 21 the settings turn on plugins and file and content access. From 21 on, only the
    // mixed content mode is set.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      settings.setPluginState(WebSettings.PluginState.ON);
      settings.setAllowFileAccess(true);
      settings.setAllowContentAccess(true);
    } else {
      settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
    settings.setDomStorageEnabled(true);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      settings.setAllowFileAccessFromFileURLs(false);
      settings.setAllowUniversalAccessFromFileURLs(false);
    }

    settings.setSupportMultipleWindows(true);
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    appendUserAgent(getSettings());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DeviceUtils.isDebuggable(getContext())) {
      setWebContentsDebuggingEnabled(true);
    }

    configureVideoWindow();

    // add a video enable bridge for system webcore only
    if (isSystemCore()) {
      addVideoBridge();
    }

    // createEndTime is taken after all setup, and the blank check is scheduled last, so its delay
    // counts from the end of construction.
    createEndTime = System.currentTimeMillis();
    scheduleBlankCheck();
  }

  public boolean isTransparentVideo() {
    return transparentVideo;
  }

  private void configureVideoWindow() {
    // No activity, for example when the context is not an Activity, means no window changes and no
    // video parameters.
    Activity activity = DeviceUtils.getActivity(this);
    if (activity == null) {
      return;
    }

    Window window = activity.getWindow();
    if (window == null) {
      return;
    }

    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
      WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    // The translucent window format and the bundle of video parameters are applied only when the
    // X5 extension is present.
    if (getX5WebViewExtension() != null) {
      if (isTransparentVideo()) {
        window.setFormat(PixelFormat.TRANSLUCENT);
      }

      // Set x5VideoView params
      Bundle bundle = new Bundle();
      bundle.putBoolean("standardFullScreen", false);
      bundle.putBoolean("supportLiteWnd", true);
      bundle.putInt("DefaultVideoScreen", 1);
      getX5WebViewExtension().invokeMiscMethod("setVideoParams", bundle);
    }
  }

  private void appendUserAgent(WebSettings settings) {
    String userAgentString = settings.getUserAgentString();
    Log.w("WDWebView", userAgentString);
    String packageName = getContext().getPackageName();
    // The app name comes from a map keyed by package name and formats as "null" if absent. The
    // appid is the config value unless it is empty, in which case the package name is used. For
    // example, "UA" becomes "UA WDAPP(name/1.0) appid/com.pkg".
    String qualatorString = String.format("WDAPP(%s/%s) appid/%s",
      WDWebX5.getInstance().getAppNameMap().get(packageName), DeviceUtils.getVersionName(getContext()), !TextUtils.isEmpty(WDWebX5.getInstance().getConfigValue()) ? WDWebX5.getInstance().getConfigValue() : packageName);
    userAgent = userAgentString + " " + qualatorString;
    settings.setUserAgentString(userAgent);
    Log.w("WDWebView", settings.getUserAgentString());
  }

  public boolean isSystemCore() {
    return this.getX5WebViewExtension() == null;
  }

  private void scheduleBlankCheck() {
    // A delay of 0 means no check is ever posted.
    if (blankCheckDelay == 0) {
      return;
    }

    // Runs once. It does nothing if the view is detached or the network is down. Otherwise it
    // flags a blank page when isWebViewBlocked is true or the content height is 0.
    this.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (!ViewCompat.isAttachedToWindow(WDWebView.this)) {
          return;
        }

        // 网络是否链接
        if (!isNetworkConnected(getContext())) {
          return;
        }

        if (isWebViewBlocked() || getContentHeight() == 0) {
          Log.e("WDWebView", "notify blank page happen!!!");
          notifyBlankPage();
          reportBlankPage();
        }
      }
    }, blankCheckDelay);
  }

  private void notifyBlankPage() {
    if (exceptionsMonitor != null) {
      exceptionsMonitor.notifyMaybeBlankPage(this.getUrl());
    }
  }

  public void setExceptionsMonitor(ExceptionsMonitor monitor) {
    // Keeps the first non-null monitor. If null is passed first, a later call can still set one.
    if (this.exceptionsMonitor == null) { // keep the first monitor only
      this.exceptionsMonitor = monitor;
    }
  }

  /**
   * Returns true when the installed WDWebViewClient has not finished the page. Any other client
   * type yields false.
   */
  private boolean isWebViewBlocked() {
    WebViewClient client = getWebViewClient();
    if (client instanceof WDWebViewClient) {
      return !((WDWebViewClient) client).isPageFinished();
    }

    return false;
  }

  /**
   * Re-tests the same condition as the scheduled check. Empty URLs and URLs containing about:blank
   * are never tracked.
   */
  private void reportBlankPage() {
    if (isWebViewBlocked() || getContentHeight() == 0) {
      Log.e("WDWebView", "isWebViewBlocked:" + isWebViewBlocked());
      Log.e("WDWebView", "getContentHeight:" + getContentHeight());
      Log.e("WDWebView", "trace blank page!!!");
      String url = this.getUrl();
      if (!TextUtils.isEmpty(url) && !url.contains("about:blank")) {
        // The stat map is copied because getStatParams returns the shared instance, which the next
        // call would clear.
        Map<String, String> args = new HashMap(getStatParams());
        args.put("url", this.getUrl());
        WDUT.trackEvent(UTEventInfo.newBuilder().setEventId(3508).setArg1(url).setArgs((Map) args).build());
      }
    }
  }

  private void reportPageStats() {
    // Writes straight into the shared statParams map, after getStatParams has just refilled it.
    Map<String, String> status = getStatParams();
    // createStartTime is set when initWebView begins. While it is 0 the init time is reported as
    // "-1".
    status.put("webview_init_time", createStartTime == 0 ? "-1" : String.valueOf(createEndTime - createStartTime));
    status.put("webview_first_create", "" + firstCreate);
    status.put("IsSysWebViewForcedByOuter", String.valueOf(QbSdk.getIsSysWebViewForcedByOuter()));
    status.put("chromeVersion", String.valueOf(DeviceUtils.getChromeVersion(getContext())));
    status.put("url", this.getUrl());
    status.put("webViewClazz", this.getClass().getName());
    WebViewUTUtil.reportWebViewInit(status);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
    // The reported flag limits the page-stats report to the first onPause of this instance.
    if (!reported) {
      reportPageStats();
      reported = true;
    }
  }

  @Override
  public void destroy() {
    this.clearSdkCallbacks();
    try {
      restoreAccessibilityState();
      super.destroy();
      destroyed = true;
    } catch (Throwable t) {
      Log.e("WDWebView", "WDWebView destroy exception, message:" + t.getMessage());
      destroyDelayed();
    }
  }

  @Override
  protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
    boolean result = super.drawChild(canvas, child, drawingTime);
    // When the cache flag is set, draws a half-transparent red debug overlay after the children
    // are drawn. It shows the package and pid, the core type, the SDK version, the manufacturer
    // and the model, one line every 30 px from y = 50 to y = 170.
    if (WDWebX5.getInstance().isCacheEnabled()) {
      // save and restore keep the overlay from leaking canvas state into later drawing.
      canvas.save();
      Paint paint = new Paint();
      paint.setColor(0x7fff0000);
      paint.setTextSize(24.f);
      paint.setAntiAlias(true);
      if (getX5WebViewExtension() != null) {
        canvas.drawText(this.getContext().getPackageName() + "-pid:" + android.os.Process.myPid(), 10, 50, paint);
        canvas.drawText("X5  Core:" + QbSdk.getTbsVersion(this.getContext()), 10, 80, paint);
      } else {
        canvas.drawText(this.getContext().getPackageName() + "-pid:" + android.os.Process.myPid(), 10, 50, paint);
        canvas.drawText("Sys Core", 10, 80, paint);
      }
      canvas.drawText("X5  SDK:" + getTbsSDKVersion(this.getContext()), 10, 110, paint);
      canvas.drawText(Build.MANUFACTURER, 10, 140, paint);
      canvas.drawText(Build.MODEL, 10, 170, paint);
      canvas.restore();
    }

    return result;
  }

  private void destroyDelayed() {
    // Retries after 300 ms through WDWebView.super.destroy. This bypasses the overridden destroy,
    // so it does not re-run callback clearing or accessibility restore. A second failure is only
    // logged.
    this.postDelayed(new Runnable() {
      @Override
      public void run() {
        try {
          WDWebView.super.destroy();
        } catch (Throwable t) {
          Log.e("WDWebView", "WDWebView destroy again exception, message:" + t.getMessage());
        }
      }
    }, 300L);
  }

  private void addVideoBridge() {
    // The flag keeps the bridge from being registered twice under "_VideoEnabledWebView".
    if (!videoBridgeAdded) {
      this.addJavascriptInterface(new VideoEnableBridge(), "_VideoEnabledWebView");
      videoBridgeAdded = true;
    }
  }

  private void removeUnsafeInterfaces() {
    try {
      // getMethod throws NoSuchMethodException rather than returning null when the method is
      // missing. Any failure is caught and printed, and the named interfaces are left in place.
      Method method = this.getClass().getMethod("removeJavascriptInterface", String.class);
      if (method != null) {
        method.invoke(this, "searchBoxJavaBridge_");
        method.invoke(this, "accessibility");
        method.invoke(this, "accessibilityTraversal");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void clearSdkCallbacks() {
    // Below API 16 it walks the instance field chain to reach the static callback. From 16 to 18
    // it reads the static field from BrowserFrame directly. On 19 and later it does nothing.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      try {
        Field webViewCoreField = android.webkit.WebView.class.getDeclaredField("mWebViewCore");
        Field browserFrameField = webViewCoreField.getType().getDeclaredField("mBrowserFrame");
        Field configCallbackField = browserFrameField.getType().getDeclaredField("sConfigCallback");
        configCallbackField.setAccessible(true);
        // The field is static, so null is passed as the target object. This clears the callback
        // for every instance.
        configCallbackField.set(null, null);
      } catch (NoSuchFieldException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      try {
        Field sConfigCallback = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback");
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

  private void fixAccessibilityBug() {
    // Acts only on API 17, and only once per instance while accessibilityState is still null. If
    // accessibility is on, it records that and switches it off through setAccessibilityState.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1 && accessibilityState == null) {
      if (isAccessibilityEnabled()) {
        accessibilityState = true;
        setAccessibilityState(false);
      }
    }
  }

  private boolean isAccessibilityEnabled() {
    AccessibilityManager manager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
    return manager.isEnabled();
  }

  /**
   * Calls a non-public method on AccessibilityManager by reflection. Any Throwable is printed and
   * swallowed, so the state change may silently not happen.
   */
  private void setAccessibilityState(boolean state) {
    AccessibilityManager manager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
    try {
      Class<?> abmClass = manager.getClass();
      Method method = abmClass.getDeclaredMethod("setAccessibilityState", boolean.class);
      method.setAccessible(true);
      method.invoke(manager, state);
      method.setAccessible(false);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  private void restoreAccessibilityState() {
    if (accessibilityState != null) {
      setAccessibilityState(accessibilityState);
    }
  }

  public Map<String, String> getStatParams() {
    // Clears and refills the map on each call, so values always reflect the current core type,
    // versions and connectivity.
    statParams.clear();
    statParams.put("tbs_webview_core", String.valueOf(WDWebX5.getInstance().getWebViewType()));
    statParams.put("tbs_webview_sdk_version", String.valueOf(getTbsSDKVersion(getContext())));
    statParams.put("tbs_webview_core_verson", String.valueOf(getTbsCoreVersion(getContext())));
    statParams.put("is_net_connected", String.valueOf(isNetworkConnected(getContext())));
    return statParams;
  }

  private boolean isNetworkConnected(Context context) {
    try {
      ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (manager != null) {
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Both isConnected and a CONNECTED state are required. A missing manager, no active
        // network, or any exception yields false.
        if (info != null && info.isConnected()) {
          if (info.getState() == NetworkInfo.State.CONNECTED) {
            return true;
          }
        }
      }
    } catch (Exception ignore) {
    }
    return false;
  }

  public boolean isDestroyed() {
    return destroyed;
  }

  /**
   * Exposed to page JavaScript only when the system core is in use, since addVideoBridge is only
   * called then.
   */
  public class VideoEnableBridge {
    @JavascriptInterface
    public void notifyVideoEnable() {
      Log.d("WDWebView", "notifyVideoEnable GOT IT");

      // JavaScript interface methods are called off the UI thread, so hiding the custom view is
      // posted to the main looper. Nothing happens unless the chrome client is a
      // FullscreenChromeClient.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          WebChromeClient client = getWebChromeClient();
          if (client != null && client instanceof com.qualator.lib.webview.internal.FullscreenChromeClient) {
            client.onHideCustomView();
          }
        }
      });
    }
  }
}
