/*
 * Sets up the web view layer. It chooses the system core when WebCoreChecker allows it, and builds
 * a WDWebConfig whose listener logs init and update extras as "MTWebViewPage" events. It then
 * installs a cookie sync callback and finally passes the config to X5Initializer. The core choice
 * and the cookie callback are both made before init runs.
 */
package com.peltevan.direct.businessbase.webview.init;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.businessbase.account.UnitAccountHelper;
import com.qualator.lib.webview.ExtrasListener;
import com.qualator.lib.webview.WDWebConfig;
import com.qualator.lib.webview.WDWebX5;
import com.qualator.lib.webview.X5Initializer;
import com.qualator.lib.webview.cookie.CookieSyncCallback;
import com.qualator.lib.webview.cookie.WebCookieHelper;

import java.util.Map;

public class WebViewInitializer {

    private static final Logger LOG = LoggerFactory.getLogger();

    public static void initWebView() {
        // 检测系统WebCore是否可用，不可用则设置使用X5
        boolean systemWebCore = WebCoreChecker.isSystemWebCoreAvailable(WDLiveApp.WDLiveAppContext);
        if (systemWebCore) {
            // Forcing the system core happens before the config is built and init is called; when
            // the check fails only a log line marks the X5 path.
            WDWebX5.getInstance().forceSystemCore();
            LOG.info("Use system WebCore");
        } else {
            LOG.info("Use X5 WebCore");
        }

        // 直播业务的初始化参数
        WDWebConfig config = WDWebConfig.builder(WDLiveApp.WDLiveAppContext)
                .setListener(new ExtrasListener() {
                    @Override
                    public void onInit(Map<String, String> extras) {
                        // Null extras are logged as the bare event, without the params pair.
                        if (extras != null) {
                            LOG.logEvent("MTWebViewPage", "traceWebView", "params", extras.toString());
                        } else {
                            LOG.logEvent("MTWebViewPage", "traceWebView");
                        }
                    }

                    @Override
                    public void onUpdate(Map<String, String> extras) {
                        if (extras != null) {
                            LOG.logEvent("MTWebViewPage", "traceSDK", "params", extras.toString());
                        } else {
                            LOG.logEvent("MTWebViewPage", "traceSDK");
                        }
                    }
                })
                .putExtra("com.peltevan.direct", "peltevanLive")
                .build();

        // 处理Cookie、初始化WebView
        WebCookieHelper.getInstance().setCookieCallback(new CookieSyncCallback() {
            @Override
            public void onComplete() {
                // A finished cookie sync clears the account state only while a user is logged in;
                // otherwise it does nothing.
                if (AppConfig.isLoggedIn()) {
                    UnitAccountHelper.clearAccountState();
                }
            }
        });
        // Runs last so the cookie callback and core choice are already in place.
        X5Initializer.init(WDLiveApp.WDLiveAppContext.getApplicationContext(), config);

    }

}
