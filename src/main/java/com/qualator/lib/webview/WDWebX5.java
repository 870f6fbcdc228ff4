/*
 * Process-wide singleton that holds the web layer's global state: the application context, a
 * WDWebConfig and its Config, a cookie callback, the WebView core type, and a shared
 * package-to-name map. init must run before destroy, because destroy points a view's context back
 * at the stored application context, which is null until init runs. destroy moves work onto the
 * main thread when needed. It then detaches the view from its host context, either through a
 * MutableContextWrapper or by rewriting Context fields with reflection, before the view is torn
 * down. The getters fall back to false, zero or empty strings when no config has been supplied.
 */
package com.qualator.lib.webview;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.tencent.smtt.sdk.QbSdk;
import com.qualator.lib.webview.cookie.CookieSyncCallback;
import com.qualator.lib.webview.cookie.WebCookieHelper;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;

public class WDWebX5 {

    /**
     * Read without locking in getInstance; volatile makes double-checked locking publish a fully
     * constructed object.
     */
    private volatile static WDWebX5 instance = null;

    /**
     * Static and concurrent, so every caller shares one map. It starts with the entries seeded
     * below, and init merges config extras into it.
     */
    private static ConcurrentHashMap<String, String> appNameMap = new ConcurrentHashMap<>();

    private Config config;
    private WDWebConfig webConfig;
    private String channelName;
    private String channelId;
    private ExtrasListener listener;

    /**
     * Replacement context used while destroying views, so a destroyed view keeps no reference to
     * its host context.
     */
    private Context appContext;

    private CookieSyncCallback cookieStore;

    /**
     * indicate whether force webView to use system core
     */
    private boolean forceSystem = false;

    /**
     * current WebView type
     */
    private WebViewType webViewType = WebViewType.UNKNOW;

    /**
     * Starts at 0 and only changes through incrementLoadCount.
     */
    private long loadCount = 0;
    /**
     * Fixed at 5000 ms; nothing shown changes it.
     */
    private long timeoutMillis = 5000;


    private WDWebX5() {
    }

    public static WDWebX5 getInstance() {
        if (instance == null) {
            synchronized (WDWebX5.class) {
                if (instance == null) {
                    instance = new WDWebX5();
                }
            }
        }

        return instance;
    }

    static {
        // Runs once when the class loads, before any instance exists. Entries added later through
        // init replace these when the key matches.
        appNameMap.put("com.geili.fenvolin",        "KD");
        appNameMap.put("com.jalnelix.pos",           "WDPos");
        appNameMap.put("com.fenvolin.qualator.buyer","WDBuyer");
        appNameMap.put("com.jalnelix.minishop",      "WDMiniShop");
        appNameMap.put("com.jalnelix.sword",         "VDSword");
        appNameMap.put("com.jalnelix.tuwen",         "VDTuwen");
        appNameMap.put("com.fenvolin.weishop",      "WD");
        appNameMap.put("com.fangxin.assessment",  "fangxin");
    }

    /**
     * 初始化
     */
    public void init(Context context, WDWebConfig wdConfig) {
        // The context is stored before the config check, so init(context, null) still records it
        // for destroy.
        appContext = context;
        WebCookieHelper.getInstance().setContext(context);

        if (wdConfig != null) {
            webConfig = wdConfig;
            // Config extras overwrite seeded entries that have the same key.
            appNameMap.putAll(wdConfig.getExtras());
            config = wdConfig.getConfig();
            listener = wdConfig.getListener();
        }
    }

    public void destroy(final WebView webView) {
        if (webView == null) {
            return;
        }

        // WebView methods must run on the main thread, so calls from other threads are posted to
        // the main looper. In that case the view is destroyed asynchronously, after this method
        // returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    destroyInternal(webView);
                }
            });
        } else {
            destroyInternal(webView);
        }
    }

    /**
     * @param webView  need to be destroyed
     *
     */
    public void destroy(final WDWebView webView) {
        if (webView == null) {
            return;
        }

        // Same threading rule as the WebView overload, for the WDWebView type.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    destroyInternal(webView);
                }
            });
        } else {
            destroyInternal(webView);
        }
    }


    /**
     * Swaps the context first so the view stops referencing its host. It then loads a blank page,
     * detaches the clients, clears the cache and child views, and destroys the view. Any exception
     * is printed, and the remaining steps are skipped.
     */
    private void destroyInternal(WebView webView) {
        try {
            if (webView.getContext() instanceof MutableContextWrapper) {
                MutableContextWrapper wrapper = (MutableContextWrapper) webView.getContext();
                wrapper.setBaseContext(appContext);
            } else {
                restoreContext(webView);
            }
            // Loading about:blank replaces the current page before teardown, so its content stops
            // running.
            webView.loadUrl("about:blank");
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.clearCache(true);
            webView.destroyDrawingCache();
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * destroy webView
     */
    private void destroyInternal(WDWebView webView) {
        try {
            if (webView.getContext() instanceof MutableContextWrapper) {
                MutableContextWrapper wrapper = (MutableContextWrapper) webView.getContext();
                wrapper.setBaseContext(appContext);
            } else {
                restoreContext(webView);
            }
            webView.loadUrl("about:blank");
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.clearCache(true);
            webView.destroyDrawingCache();
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * point the view's context fields back to the application context
     */
    private void restoreContext(View webView) {
        // Uses reflection to overwrite View.mContext, and every field typed exactly as Context
        // that the concrete WebView class declares, with appContext. Fields declared as Context
        // subclasses and fields inherited from other classes are not touched.
        try {
            Field field = View.class.getDeclaredField("mContext");
            if (field != null) {
                field.setAccessible(true);
                field.set(webView, appContext);
            }

            // getDeclaredFields returns only the fields declared by that exact class, so
            // superclass fields outside View are left alone.
            if (webView instanceof WebView) {
                Field[] fields = WebView.class.getDeclaredFields();
                for (Field fd : fields) {
                    if (fd.getType() == Context.class) {
                        fd.setAccessible(true);
                        fd.set(webView, appContext);
                    }
                }
            }

            // The Tencent WebView is handled separately because it is not an
            // android.webkit.WebView subclass, so the previous branch does not cover it.
            if (webView instanceof com.tencent.smtt.sdk.WebView) {
                Field[] fields = com.tencent.smtt.sdk.WebView.class.getDeclaredFields();
                for (Field fd : fields) {
                    if (fd.getType() == Context.class) {
                        fd.setAccessible(true);
                        fd.set(webView, appContext);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDebugMode() {
        return config != null ? config.isDebug() : false;
    }

    /**
     * A Config from init takes precedence. Without one, the method falls back to the local
     * channelName, and then to "" when that is null or empty.
     */
    public String getChannelName() {
        return config != null ? config.getChannelName() : (!TextUtils.isEmpty(this.channelName) ? this.channelName : "");
    }

    public String getChannelId() {
        return config != null ? config.getChannelId() : (!TextUtils.isEmpty(this.channelId) ? this.channelId : "");
    }

    public void setCookieStore(CookieSyncCallback cookieStore) {
        this.cookieStore = cookieStore;
    }

    public CookieSyncCallback getCookieStore() {
        return cookieStore;
    }

    public ExtrasListener getListener() {
        return listener;
    }

    public boolean isTbsEnabled() {
        return config != null ? config.isX5Enabled() : false;
    }

    /**
     * set force to system
     *
     * @param forceSystem true - use system
     */
    public void setForceSystem(boolean forceSystem) {
        this.forceSystem = forceSystem;
    }

    /**
     * Switches the Tencent SDK to the system WebView. It does not change the forceSystem flag,
     * which setForceSystem records separately.
     */
    public void forceSystemCore() {
        try {
            QbSdk.forceSysWebView();
            Log.e("WDWebX5", "force to system core");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isForceSystem() {
        return forceSystem;
    }


    public WebViewType getWebViewType() {
        return webViewType;
    }

    protected void setWebViewType(WebViewType webViewType) {
        this.webViewType = webViewType;
    }

    /**
     * Returns the live shared map, so changes made through it are visible to every caller.
     */
    public ConcurrentHashMap<String, String> getAppNameMap() {
        return appNameMap;
    }


    /**
     * Reads the channel name from WDWebConfig. ConfigBuilder never sets that name, so a built
     * config yields null here rather than "".
     */
    public String getConfigValue() {
        return webConfig != null ? webConfig.getChannelName() : "";
    }

    /**
     * Returns the WDWebConfig debug flag. ConfigBuilder leaves that flag false, so this returns
     * false for any config it built.
     */
    public boolean isCacheEnabled() {
        return webConfig != null ? webConfig.isDebugMode() : false;
    }

    /**
     * Returns the WDWebConfig cache flag, which also stays false for builder-made configs.
     */
    public boolean isUrlFilterEnabled() {
        return webConfig != null ? webConfig.isCacheEnabled() : false;
    }

    /**
     * Returns 0 without a config, and also with a builder-made one, since the builder keeps
     * versionCode at 0.
     */
    public int getVersionCode() {
        return webConfig != null ? webConfig.getVersionCode() : 0;
    }

    public boolean isHttpsEnabled() {
        return webConfig != null ? webConfig.isHttpsEnabled() : false;
    }

    public void incrementLoadCount() {
        loadCount++;
    }

    public long getLoadCount() {
        return loadCount;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    /**
     * Supplied through WDWebConfig.getConfig during init. When present, it overrides the local
     * channel fields and decides the debug and X5 flags.
     */
    public interface Config {
        boolean isDebug();

        String getChannelName();

        String getChannelId();

        boolean isX5Enabled();
    }

    /**
     * webView type
     */
    public enum WebViewType {
        UNKNOW, TBS_X5, SYSTEM
    }


}
