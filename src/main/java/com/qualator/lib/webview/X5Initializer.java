/*
 * Starts the X5 web core for WDWebX5 and reports how that went. init stamps a start time, clears
 * the shared report map and configures WDWebX5. If HTTPS is enabled there, it skips X5
 * pre-initialization and syncs cookies at once. Otherwise it installs TBS settings and a download
 * listener and calls QbSdk.preInit. The pre-init callback, or a thrown exception, fills the report
 * with result, timing and version keys, hands it to WebViewUTUtil and any ExtrasListener, and then
 * syncs cookies, so each path shown ends in a cookie sync.
 */
package com.qualator.lib.webview;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.webview.cookie.CookieSyncCallback;
import com.qualator.lib.webview.cookie.LoginCookieSync;
import com.qualator.lib.webview.external.ViewStateListener;
import com.qualator.lib.webview.util.WDTbsLogClient;
import com.qualator.lib.webview.util.WebViewUTUtil;

import java.util.HashMap;
import java.util.Map;

public class X5Initializer {

    /**
     * Set at the start of each init. Every timing entry in initReport is measured against it, so a
     * second init restarts all timings.
     */
    private static long initStartTime = 0;
    /**
     * Shared by init, the TBS listener, the pre-init callback and doPreInit, and cleared on each
     * init so each run starts from an empty report.
     */
    private static Map<String, String> initReport = new HashMap<>();

    public static void init(Context context, WDWebConfig wdWebConfig) {
        init(context, wdWebConfig, null);
    }

    public static void init(Context context, WDWebConfig wdWebConfig, ViewStateListener viewStateListener) {
        initStartTime = System.currentTimeMillis();

        initReport.clear();
        WDWebX5.getInstance().init(context, wdWebConfig);
        // The TBS check and the HTTPS check are independent, so both can call forceSystemCore in
        // one init.
        if (WDWebX5.getInstance().isTbsEnabled()) {
            WDWebX5.getInstance().forceSystemCore();
        }
        // With HTTPS enabled, preInit and its listener are not set up in this call, so no tbs_*
        // report is sent and cookies are synced directly.
        if (WDWebX5.getInstance().isHttpsEnabled()) {
            WDWebX5.getInstance().forceSystemCore();
            syncCookies(context);
        } else {
            preInit(context, viewStateListener);
        }
    }

    @SuppressWarnings("deprecation")
    private static void syncCookies(Context context) {
        // Only on API 21 and below is the X5 CookieSyncManager instance created here before
        // syncing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        // A callback registered with WDWebX5.setCookieStore, as WebCookieHelper.setCookieCallback
        // does, replaces the login cookie copy entirely; without one, cookies are pulled from the
        // account module through LoginCookieSync.
        CookieSyncCallback cookieCallback = WDWebX5.getInstance().getCookieStore();
        if (cookieCallback != null) {
            cookieCallback.onComplete();
        } else {
            LoginCookieSync.syncLoginCookies();
        }
    }

    /**
     * Download time and install result join the report only if they arrive before the map is
     * reported by the view-init callback or the failure path.
     */
    private static void setTbsListener() {
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                Log.e("WDWebX5Initializer", " X5 Core onDownloadFinish:" + i);
                Log.e("WDWebX5Initializer", "-------------------- X5 Core is Downloaded --------------------");
                initReport.put("tbs_download_time", String.valueOf(System.currentTimeMillis() - initStartTime));
            }

            @Override
            public void onInstallFinish(int i) {
                Log.e("WDWebX5Initializer", " X5 Core onInstallFinish:" + i);
                initReport.put("tbs_Install_result", String.valueOf(i));
            }

            @Override
            public void onDownloadProgress(int i) {
                if (i == 0) {
                    Log.e("WDWebX5Initializer", "-------------------- X5 is Downloading --------------------");
                    Log.e("WDWebX5Initializer", " onDownloadProgress:" + i);
                }
                Log.e("WDWebX5Initializer", " onDownloadProgress:" + i);
            }
        });
    }

    private static void preInit(final Context context, final ViewStateListener viewStateListener) {
        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean isCompactX5Core) {
                // The view-init result becomes WDWebX5's force-system flag, which
                // HookCookieManagerAdapter reads to decide whether cookie calls also go to the X5
                // CookieManager.
                WDWebX5.getInstance().setForceSystem(isCompactX5Core);
                if (viewStateListener != null) {
                    viewStateListener.onVisibilityChanged(isCompactX5Core);
                }
                if (isCompactX5Core) {
                    Log.e("WDWebX5Initializer", "x5 view init success");
                    initReport.put("tbs_init_result", "1");
                } else {
                    Log.e("WDWebX5Initializer", "x5 view init failure");
                    initReport.put("tbs_init_result", "0");
                }
                // This is elapsed milliseconds since init. For example, a start at 1000 and a
                // callback at 1350 gives "350".
                String initTime = String.valueOf(System.currentTimeMillis() - initStartTime);
                initReport.put("tbs_init_time", initTime);
                // Records the same version code that configureTbs used to choose classloader
                // settings.
                initReport.put("tbs_init_launch_option", String.valueOf(WDWebX5.getInstance().getVersionCode()));
                initReport.put("tbs_init_core_version", String.valueOf(QbSdk.getTbsVersion(context)));
                initReport.put("tbs_init_sdk_version", String.valueOf(WebView.getTbsSDKVersion(context)));
                WebViewUTUtil.reportTbsInit(initReport);
                ExtrasListener extrasListener = WDWebX5.getInstance().getListener();
                if (extrasListener != null) {
                    extrasListener.onUpdate(initReport);
                }
                Log.e("WDWebX5Initializer", "x5 view init time : " + initTime);
                // Cookies are synced only after the view-init result is known and reported.
                syncCookies(context);
            }

            @Override
            public void onCoreInitFinished() {
                // Core init only hides the listener's view and logs the time; it adds nothing to
                // initReport.
                if (viewStateListener != null) {
                    viewStateListener.onHide();
                }
                Log.e("WDWebX5Initializer", "x5 core init time:" + String.valueOf(System.currentTimeMillis() - initStartTime));
            }
        };
        // Settings, log client and listener are installed before doPreInit, so they are in place
        // when QbSdk.preInit starts.
        configureTbs(context);
        doPreInit(context, callback);
    }

    /**
     * Maps the WDWebX5 version code to TBS settings: 1 enables the speedy classloader, 2 also
     * turns the dexloader service off, and any other value sets neither. The private classloader
     * is requested in every case.
     */
    private static void configureTbs(Context context) {
        int x5LaunchOption = WDWebX5.getInstance().getVersionCode();
        HashMap<String, Object> map = new HashMap<>();
        if (x5LaunchOption == 1) {
            map.put("use_speedy_classloader", true);
        } else if (x5LaunchOption == 2) {
            map.put("use_speedy_classloader", true);
            map.put("use_dexloader_service", false);
        }
        map.put("use_private_classloader", true);
        QbSdk.initTbsSettings(map);
        QbSdk.setTbsLogClient(new WDTbsLogClient(context));
        setTbsListener();
        // Passes false, so the core is not downloaded without Wi-Fi.
        QbSdk.setDownloadWithoutWifi(false);
    }

    /**
     * Catches exceptions thrown synchronously by QbSdk.preInit. The catch writes the same report
     * keys as onViewInitFinished, minus tbs_init_time, and still syncs cookies so the cookie step
     * is not lost on a failed start.
     */
    private static void doPreInit(Context context, QbSdk.PreInitCallback callback) {
        try {
            QbSdk.preInit(context, callback);
        } catch (Exception e) {
            String message = e.getMessage();
            String launchOption = String.valueOf(WDWebX5.getInstance().getVersionCode());
            Log.e("WDWebX5Initializer", "x5 preInit failure", e);
            initReport.put("tbs_init_result", "0");
            // An exception without a message adds no tbs_init_error key.
            if (!TextUtils.isEmpty(message)) {
                initReport.put("tbs_init_error", message);
            }
            initReport.put("tbs_init_launch_option", launchOption);
            initReport.put("tbs_init_core_version", String.valueOf(QbSdk.getTbsVersion(context)));
            initReport.put("tbs_init_sdk_version", String.valueOf(WebView.getTbsSDKVersion(context)));
            WebViewUTUtil.reportTbsInit(initReport);
            ExtrasListener extrasListener = WDWebX5.getInstance().getListener();
            if (extrasListener != null) {
                extrasListener.onUpdate(initReport);
            }
            syncCookies(context);
        }
    }
}
