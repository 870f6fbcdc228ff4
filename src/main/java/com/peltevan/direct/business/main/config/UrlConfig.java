/*
 * Builds the web page addresses the app opens. Each getter picks a hard-coded address for the
 * current environment (daily, pre, or production for anything else), passes it to
 * ConfigReader.getString together with a key path, and returns that result, sometimes after adding
 * query parameters. Pages on the static host use one address for every environment. Every getter
 * reads AppSettings.getEnv() and WDLiveApp.WDLiveAppContext, so both must be available before any
 * call.
 */
package com.peltevan.direct.business.main.config;

import com.peltevan.direct.application.AppSettings;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.library.config.ConfigReader;

/**
 * H5页面地址
 */

public class UrlConfig {

    /**
     * The id is appended as raw text to whatever the lookup returns. With the default address,
     * liveId 42 gives an address ending in pageMode=read&liveId=42.
     */
    public static String getLookLiveUrl(long liveId) {
        String actUrl = "https://www.shop.example/m/h5-live/create-live.html#/?pageMode=read&liveId=";
        // Only the exact strings daily_env and pre_env switch hosts, so online_env or any other
        // value keeps the production address.
        if (AppSettings.getEnv().equals("daily_env")) {
            actUrl = "https://www.daily.shop.example/m/h5-live/create-live.html#/?pageMode=read&liveId=";
        } else if (AppSettings.getEnv().equals("pre_env")) {
            actUrl = "https://www.pre.shop.example/m/h5-live/create-live.html#/?pageMode=read&liveId=";
        }

        return ConfigReader.getString(WDLiveApp.WDLiveAppContext, actUrl, "url", "h5", "live", "look_live") + liveId;
    }

    /**
     * Same as the read-only page, but with pageMode=edit and the edit_live key.
     */
    public static String getEditLiveUrl(long liveId) {
        String actUrl = "https://www.shop.example/m/h5-live/create-live.html#/?pageMode=edit&liveId=";
        if (AppSettings.getEnv().equals("daily_env")) {
            actUrl = "https://www.daily.shop.example/m/h5-live/create-live.html#/?pageMode=edit&liveId=";
        } else if (AppSettings.getEnv().equals("pre_env")) {
            actUrl = "https://www.pre.shop.example/m/h5-live/create-live.html#/?pageMode=edit&liveId=";
        }

        return ConfigReader.getString(WDLiveApp.WDLiveAppContext, actUrl, "url", "h5", "live", "edit_live") + liveId;
    }

    public static String getCreateLiveUrl() {
        String actUrl = "https://www.shop.example/m/h5-live/create-live.html";
        if (AppSettings.getEnv().equals("daily_env")) {
            actUrl = "https://www.daily.shop.example/m/h5-live/create-live.html";
        } else if (AppSettings.getEnv().equals("pre_env")) {
            actUrl = "https://www.pre.shop.example/m/h5-live/create-live.html";
        }

        return ConfigReader.getString(WDLiveApp.WDLiveAppContext, actUrl, "url", "h5", "live", "create_live");
    }

    /**
     * Differs from the normal create page only by the createType=test query and its own key.
     */
    public static String getCreateTestLiveUrl() {
        String actUrl = "https://www.shop.example/m/h5-live/create-live.html?createType=test";
        if (AppSettings.getEnv().equals("daily_env")) {
            actUrl = "https://www.daily.shop.example/m/h5-live/create-live.html?createType=test";
        } else if (AppSettings.getEnv().equals("pre_env")) {
            actUrl = "https://www.pre.shop.example/m/h5-live/create-live.html?createType=test";
        }

        return ConfigReader.getString(WDLiveApp.WDLiveAppContext, actUrl, "url", "h5", "live", "create_test_live");
    }

    /**
     * Adds onKnew=1 with the right separator. An address with no ? gets ?onKnew=1, one like
     * create-live.html?a=1 gets &onKnew=1, and one already ending in ? or & gets onKnew=1
     * directly.
     */
    public static String getCreateLiveUrlWithOnKnew() {
        String createUrl = getCreateLiveUrl();

        if (!createUrl.contains("?")) { // 如果完全没有get参数
            createUrl += "?";
        } else if (!createUrl.endsWith("?") && !createUrl.endsWith("&")) { // 如果get参数结尾部分有问题，不是?或&结尾
            createUrl += "&";
        }
        createUrl += "onKnew=1";
        return createUrl;
    }

    /**
     * The default ends with ?, so the parameters follow directly: liveId 7 and status 1 give
     * ...data-statistics.html?liveId=7&liveStatus=1.
     */
    public static String getDataAnalyzeUrl(long liveId, int liveStatus) {
        String actUrl = "https://www.shop.example/m/h5-live/data-statistics.html?";
        if (AppSettings.getEnv().equals("daily_env")) {
            actUrl = "https://www.daily.shop.example/m/h5-live/data-statistics.html?";
        } else if (AppSettings.getEnv().equals("pre_env")) {
            actUrl = "https://www.pre.shop.example/m/h5-live/data-statistics.html?";
        }

        actUrl = ConfigReader.getString(WDLiveApp.WDLiveAppContext, actUrl, "url", "h5", "home", "data_analyze");

        // Any configured address not ending in ? gets & before the parameters, so ...html?x=1
        // becomes ...html?x=1&liveId=7&liveStatus=1.
        if (!actUrl.endsWith("?")) {
            actUrl += "&";
        }
        actUrl += "liveId=" + liveId;
        actUrl += "&liveStatus=" + liveStatus;
        return actUrl;
    }

    /**
     * Looked up under protocol rather than h5, unlike the live pages.
     */
    public static String getPrivacyUrl() {
        String actUrl = "https://www.shop.example/m/h5-live/privacy.html";
        if (AppSettings.getEnv().equals("daily_env")) {
            actUrl = "https://www.daily.shop.example/m/h5-live/privacy.html";
        } else if (AppSettings.getEnv().equals("pre_env")) {
            actUrl = "https://www.pre.shop.example/m/h5-live/privacy.html";
        }

        return ConfigReader.getString(WDLiveApp.WDLiveAppContext, actUrl, "url", "protocol", "privacy_policy");
    }

    public static String getPrivacyDetailUrl() {
        String actUrl = "https://static.shop.example/gaia/34718/e789a56a.html";

        return ConfigReader.getString(WDLiveApp.WDLiveAppContext, actUrl, "url", "protocol", "privacy_policy_detail");
    }

    public static String getLiveBoundaryUrl() {
        String actUrl = "https://static.shop.example/gaia/34597/8a5553c0.html";

        return ConfigReader.getString(WDLiveApp.WDLiveAppContext, actUrl, "url", "protocol", "live_boundary");
    }

    public static String getUserServiceUrl() {
        String actUrl = "https://static.shop.example/gaia/34580/163ce013.html";

        return ConfigReader.getString(WDLiveApp.WDLiveAppContext, actUrl, "url", "setting", "user_service");
    }

    /**
     * Uses the same default and the same key as getUserServiceUrl, so both always return the same
     * string.
     */
    public static String getUserServiceUrlAlias() {
        String actUrl = "https://static.shop.example/gaia/34580/163ce013.html";

        return ConfigReader.getString(WDLiveApp.WDLiveAppContext, actUrl, "url", "setting", "user_service");
    }

    public static String getDrawRecordUrl() {
        String actUrl = "https://www.shop.example/m/h5-live/draw-record.html";
        if (AppSettings.getEnv().equals("daily_env")) {
            actUrl = "https://www.daily.shop.example/m/h5-live/draw-record.html";
        } else if (AppSettings.getEnv().equals("pre_env")) {
            actUrl = "https://www.pre.shop.example/m/h5-live/draw-record.html";
        }

        // The key drawCenterUrl sits under h5/home, beside data_analyze.
        return ConfigReader.getString(WDLiveApp.WDLiveAppContext, actUrl, "url", "h5", "home", "drawCenterUrl");
    }

    public static String getHelpCenterUrl() {
        String actUrl = "https://static.shop.example/gaia/31171/8a42b0c2.html";

        return ConfigReader.getString(WDLiveApp.WDLiveAppContext, actUrl, "url", "setting", "help_center");
    }

    public static String getReplyEditUrl() {
        String actUrl = "https://static.shop.example/gaia/34581/58b15ff4.html";

        return ConfigReader.getString(WDLiveApp.WDLiveAppContext, actUrl, "url", "setting", "reply_edit");
    }

    public static String getHandbookUrl() {
        String actUrl = "https://static.shop.example/gaia/41073/ba8cb5fd.html";

        // The key handerBook is used as spelled, and changing it would read a different config
        // entry.
        return ConfigReader.getString(WDLiveApp.WDLiveAppContext, actUrl, "url", "h5", "home", "handerBook");
    }
}
