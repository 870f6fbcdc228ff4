/*
 * Static helpers used around web view hosting. They open a URL in another app through a VIEW
 * intent, copy a URL to the clipboard, remove a fixed list of query parameters from a URL, and
 * append user-agent fragments to a WebViewController. They also check whether an Activity can
 * still be used and test a URL against a configured or built-in list of schemes. Several helpers
 * read the application context from WDLiveApp.WDLiveAppContext instead of taking one as an
 * argument.
 */
package com.peltevan.direct.businessbase.webview.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.wdutils.AppUtils;
import com.fenvolin.wdutils.UiUtils;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.library.config.ConfigManager;
import com.peltevan.direct.library.librarybase.util.ToastUtil;
import com.peltevan.direct.library.network.NetworkUtil;
import com.qualator.lib.webview.WebViewController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebViewUtil {

    private final static Logger LOG = LoggerFactory.getLogger("WebViewUtil");
    private static Map<String, String> cache = null;

    /**
     * Returns true whenever ctx is non-null, url is non-empty and nothing throws, even when no
     * activity resolves and only a toast is shown. It returns false for a null ctx, an empty url,
     * or an exception such as a failing startActivity.
     */
    public static boolean openExternalApp(Context ctx, String url) {
        boolean opened = false;

        try {
            if (ctx != null && !TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                ComponentName component = intent.resolveActivity(ctx.getPackageManager());
                if (component != null) {
                    ctx.startActivity(intent);
                } else if(url.startsWith("weidianbuyer")){
                    ToastUtil.show(WDLiveApp.WDLiveAppContext,"请去应用市场安装商城应用");
                }else {
                    ToastUtil.show(WDLiveApp.WDLiveAppContext,"缺少相关应用，请确认安装相关应用后再调用");
                }
                opened = true;
            }
        } catch (Exception e) {
            LOG.logMessage("launchOtherApp exception, activity not found!");
        }
        return opened;
    }

    /**
     * Nothing is launched here: the URL is copied to the clipboard through UiUtils, and that
     * call's boolean result is returned.
     */
    public static boolean openUrl(String url) {
        return UiUtils.copyToClipboard(WDLiveApp.WDLiveAppContext,url);
    }

    /**
     * 去掉url中跟踪参数
     */
    public static String stripTrackingParams(String url) {
        // A null or empty url is returned as given, and so is a URL with no query.
        if(TextUtils.isEmpty(url)){
            return url;
        }
        Uri uri = Uri.parse(url);
        String query = uri.getQuery();
        if (!TextUtils.isEmpty(query)) {
            // The builder keeps scheme, authority, path and fragment, and clears only the query,
            // which the loop below rebuilds from the parameters that are not ignored.
            Uri.Builder newBuilder = uri.buildUpon().clearQuery();
            List<String> ignoreParams = new ArrayList<String>();
            //初始化忽略上报到参数
            ignoreParams.add("appid");
            // Keys are matched case-sensitively, which is why the user id appears in several
            // spellings.
            ignoreParams.add("kd_lon");
            ignoreParams.add("kd_lat");
            ignoreParams.add("kd_alt");
            ignoreParams.add("apiv");
            ignoreParams.add("timestamp");
            ignoreParams.add("push_status");
            ignoreParams.add("userID");
            ignoreParams.add("user_id");
            ignoreParams.add("userId");
            ignoreParams.add("userID");
            ignoreParams.add("wduserID");
            ignoreParams.add("wduss");
            ignoreParams.add("token");

            // Example: the query "a=1&token=x&b" splits into "a=1", "token=x" and "b". The token
            // is dropped, "b" is kept with an empty value, and the rebuilt query is "a=1&b=".
            String[] params = query.split("&");
            for (String param : params) {
                if (param == null || param.length() == 0) {
                    continue;
                }
                String key = null;
                String value = null;
                int index = param.indexOf('=');
                // A bare key with no '=' is kept with an empty value unless the whole text is in
                // the ignore list.
                if (index < 0) {
                    if (!ignoreParams.contains(param)) {
                        key = param;
                        value = "";
                        newBuilder.appendQueryParameter(key, value);
                    }
                } else {
                    key = param.substring(0, index);
                    // A pair with an empty key, such as "=v", is dropped entirely.
                    if (!TextUtils.isEmpty(key) && !ignoreParams.contains(key)) {
                        //key != null
                        value = "";
                        //index > 0
                        if (index != param.length() - 1) {
                            value = param.substring(index + 1);
                        }
                        newBuilder.appendQueryParameter(key, value);
                    }
                }
            }
            //重新生成干净的url
            url = newBuilder.build().toString();
        }
        return url;
    }

    public static void addUserAgentInfo(Context ctx, WebViewController controller) {
        // Fragments are passed one per call in a fixed order: platform, app version, package name,
        // API version, and finally network type.
        controller.setUserAgent("platform/android");
        controller.setUserAgent(String.format("WDAPP(WD/%s)", new Object[]{AppUtils.getAppVersion(ctx)}));
        controller.setUserAgent(String.format("appid/%s", new Object[]{AppUtils.getPackageName(ctx)}));
        controller.setUserAgent(String.format("apiv/%s", new Object[]{AppUtils.getApiVersion(ctx)}));
        String netType = "Other";

        // With no network the type is "Unavailable". Otherwise class codes 0 to 3 map to WIFI, 2G,
        // 3G and 4G, while any other code or a thrown exception leaves "Other".
        boolean isNetworkNotAvailable = !NetworkUtil.isNetworkAvailable(ctx);
        if (isNetworkNotAvailable) {
            netType = "Unavailable";
        } else {
            try {
                int type = NetworkUtil.getNetworkClass(ctx, NetworkUtil.getNetworkType(ctx));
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
                }
            } catch (Exception e) {
                LOG.warn("getNetworkType exception", e);
            }
        }

        controller.setUserAgent(String.format("NetType/%s", new Object[]{netType}));
    }

    public static boolean isActivityInvalid(Activity activity) {
        // A null Activity, one that is finishing, or one already destroyed all count as invalid.
        if (activity == null || activity.isFinishing()) {
            return true;
        } else {
            return activity.isDestroyed();
        }
    }

    public static boolean isCustomScheme(String url) {
        // The comma-separated list comes from the "system"/"urlScheme" config entry. Entries are
        // used exactly as split, with no trimming, and the built-in list is used only when the
        // config value is empty.
        String schemes = ConfigManager.getString(WDLiveApp.WDLiveAppContext, "", "system", "urlScheme");
        String[] schemeList;
        if (!TextUtils.isEmpty(schemes)) {
            schemeList = schemes.split(",");
        } else {
            schemeList = new String[]{"kdapp", "ishopping2", "iShopping2", "jinribanjia", "dgxc", "weidianbuyer", "alipays", "bytedance"};
        }
        for (int i = 0; i < schemeList.length; i++) {
            if (url.startsWith(schemeList[i] + "://")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInternalBuild() {
        // This always returns false.
        return false;
    }
}
