/*
 * Builds the H5 and protocol page addresses the app opens. Each getter that varies by environment
 * starts from a production URL and swaps in the daily or pre host when AppConfig reports that
 * environment. It then passes the result to ConfigManager.getString together with a key path, and
 * uses whatever comes back. Some getters append a live id or query parameters after that lookup.
 * Others have a single fixed address and go straight to ConfigManager.
 */
package com.peltevan.direct.business.main.config;

import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.library.config.ConfigManager;

public class LiveUrls {

    /**
     * 观看直播的url
     *
     * @param liveId 直播id
     */
    public static String getLookLiveUrl(long liveId) {

        // Production address, replaced below for daily_env or pre_env; any other environment value
        // keeps it.
        String serverUrl = "https://www.livehost.example/m/h5-live/create-live.html#/?pageMode=read&liveId=";

        if (AppConfig.getEnv().equals("daily_env")) {
            serverUrl = "https://www.daily.livehost.example/m/h5-live/create-live.html#/?pageMode=read&liveId=";
        } else if (AppConfig.getEnv().equals("pre_env")) {
            serverUrl = "https://www.pre.livehost.example/m/h5-live/create-live.html#/?pageMode=read&liveId=";
        }

        // The live id is appended after the lookup, so the configured string must end just before
        // the id. For example, the default plus 42 ends in "&liveId=42".
        return ConfigManager.getString(WDLiveApp.WDLiveAppContext, serverUrl, "url", "h5", "live", "look_live") + liveId;

    }

    /**
     * 编辑直播的url
     *
     * @param liveId 直播id
     */
    public static String getEditLiveUrl(long liveId) {

        String serverUrl = "https://www.livehost.example/m/h5-live/create-live.html#/?pageMode=edit&liveId=";

        if (AppConfig.getEnv().equals("daily_env")) {
            serverUrl = "https://www.daily.livehost.example/m/h5-live/create-live.html#/?pageMode=edit&liveId=";
        } else if (AppConfig.getEnv().equals("pre_env")) {
            serverUrl = "https://www.pre.livehost.example/m/h5-live/create-live.html#/?pageMode=edit&liveId=";
        }

        // Same pattern as the viewing URL, with pageMode=edit and the edit_live key.
        return ConfigManager.getString(WDLiveApp.WDLiveAppContext, serverUrl, "url", "h5", "live", "edit_live") + liveId;

    }

    /**
     * 创建直播的url
     */
    public static String getCreateLiveUrl() {

        String serverUrl = "https://www.livehost.example/m/h5-live/create-live.html";

        if (AppConfig.getEnv().equals("daily_env")) {
            serverUrl = "https://www.daily.livehost.example/m/h5-live/create-live.html";
        } else if (AppConfig.getEnv().equals("pre_env")) {
            serverUrl = "https://www.pre.livehost.example/m/h5-live/create-live.html";
        }

        return ConfigManager.getString(WDLiveApp.WDLiveAppContext, serverUrl, "url", "h5", "live", "create_live");

    }


    /**
     * 创建测试直播的url
     */
    public static String getCreateTestLiveUrl() {

        String serverUrl = "https://www.livehost.example/m/h5-live/create-live.html?createType=test";

        if (AppConfig.getEnv().equals("daily_env")) {
            serverUrl = "https://www.daily.livehost.example/m/h5-live/create-live.html?createType=test";
        } else if (AppConfig.getEnv().equals("pre_env")) {
            serverUrl = "https://www.pre.livehost.example/m/h5-live/create-live.html?createType=test";
        }

        return ConfigManager.getString(WDLiveApp.WDLiveAppContext, serverUrl, "url", "h5", "live", "create_test_live");

    }


    /**
     * 创建直播的url，附加onKnew=1参数
     */
    public static String getCreateLiveUrlOnKnew() {

        // Adds onKnew=1 to whatever getCreateLiveUrl returns, choosing the separator from the
        // existing query. For example, ".../create-live.html" becomes
        // ".../create-live.html?onKnew=1", and ".../create-live.html?a=1" becomes
        // "...?a=1&onKnew=1".
        String serverUrl = getCreateLiveUrl();

        if (!serverUrl.contains("?")) {
            serverUrl += "?";
        } else {
            // A string that already ends in "?" or "&" gets no extra separator, so none is
            // doubled.
            if (!serverUrl.endsWith("?") && !serverUrl.endsWith("&")) {
                serverUrl += "&";
            }
        }
        return serverUrl + "onKnew=1";

    }


    /**
     * 获取数据中心对应的url
     * @param liveId 直播id
     * @param liveStatus 直播状态
     */
    public static String getDataStatisticsUrl(long liveId, int liveStatus) {
        // The default already ends in "?", so in the unconfigured case the check below adds no
        // "&".
        String serverUrl = "https://www.livehost.example/m/h5-live/data-statistics.html?";
        if (AppConfig.getEnv().equals("daily_env")) {
            serverUrl = "https://www.daily.livehost.example/m/h5-live/data-statistics.html?";
        } else if (AppConfig.getEnv().equals("pre_env")) {
            serverUrl = "https://www.pre.livehost.example/m/h5-live/data-statistics.html?";
        }

        String configUrl = ConfigManager.getString(WDLiveApp.WDLiveAppContext, serverUrl, "url", "h5", "home", "data_analyze");

        // Any other ending gets "&" so the live parameters follow an existing query. For example,
        // ".../data-statistics.html?x=1" becomes "...?x=1&liveId=…".
        if (!configUrl.endsWith("?")) {
            configUrl += "&";
        }

        // For example, liveId 42 and liveStatus 1 with the default give
        // ".../data-statistics.html?liveId=42&liveStatus=1".
        configUrl = configUrl + "liveId=" + liveId + "&liveStatus=" + liveStatus;

        return configUrl;
    }



    /**
     * 隐私政策地址
     *
     * @return String
     */
    public static String getPrivacyPolicyUrl() {
        return ConfigManager.getString(WDLiveApp.WDLiveAppContext,
                "https://pages.shophost.example/gaia/34718/e789a56a.html", "url", "protocol", "privacy_policy_detail");
    }


    public static String getLiveBoundaryUrl() {
        return ConfigManager.getString(WDLiveApp.WDLiveAppContext,
                "https://pages.shophost.example/gaia/34597/8a5553c0.html", "url", "protocol", "live_boundary");
    }


    public static String getUserServiceUrl() {
        return ConfigManager.getString(WDLiveApp.WDLiveAppContext,
                "https://pages.shophost.example/gaia/34580/163ce013.html", "url", "setting", "user_service");
    }

    /**
     * Passes exactly the same arguments as getUserServiceUrl.
     */
    public static String getUserServiceLink() {
        return ConfigManager.getString(WDLiveApp.WDLiveAppContext,
                "https://pages.shophost.example/gaia/34580/163ce013.html", "url", "setting", "user_service");
    }

    /**
     * 抽奖记录
     */
    public static String getDrawRecordUrl() {

        String serverUrl = "https://www.livehost.example/m/h5-live/draw-record.html";

        if (AppConfig.getEnv().equals("daily_env")) {
            serverUrl = "https://www.daily.livehost.example/m/h5-live/draw-record.html";
        } else if (AppConfig.getEnv().equals("pre_env")) {
            serverUrl = "https://www.pre.livehost.example/m/h5-live/draw-record.html";
        }

        return ConfigManager.getString(WDLiveApp.WDLiveAppContext, serverUrl, "url", "h5", "home", "drawCenterUrl");

    }


    public static String getHelpCenterUrl() {
        return ConfigManager.getString(WDLiveApp.WDLiveAppContext,
                "https://pages.shophost.example/gaia/31171/8a42b0c2.html", "url", "setting", "help_center");
    }


    public static String getLiveRecordShareUrl() {

        // Shop id and the third-app flag ("1" or "0") go into the default before the lookup. For
        // example, shop "77" in a third app gives
        // ".../live-record-share.html?shopId=77&isThirdApp=1".
        String isThirdApp = AppConfig.isThirdApp() ? "1" : "0";
        String shopId = AppConfig.getShopId();
        // Unlike the other environment-aware getters, this one changes only the host part; the
        // path and query are appended once below.
        String serverUrl = "https://h5.shophost.example";
        if (AppConfig.getEnv().equals("daily_env")) {
            serverUrl = "https://h5.daily.shophost.example";
        } else if (AppConfig.getEnv().equals("pre_env")) {
            serverUrl = "https://h5.pre.shophost.example";
        }

        serverUrl += "/m/live-apply/live-record-share.html?shopId=" + shopId + "&isThirdApp=" + isThirdApp;
        return ConfigManager.getString(WDLiveApp.WDLiveAppContext, serverUrl, "url", "setting", "live_record");

    }


    public static String getReplyEditUrl() {
        return ConfigManager.getString(WDLiveApp.WDLiveAppContext,
                "https://pages.shophost.example/gaia/34581/58b15ff4.html", "url", "setting", "reply_edit");
    }


    public static String getHandbookUrl() {
        return ConfigManager.getString(WDLiveApp.WDLiveAppContext,
                "https://pages.shophost.example/gaia/41073/ba8cb5fd.html", "url", "h5", "home","handerBook");
    }


}
