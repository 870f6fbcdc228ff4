/*
 * Sends WDUT tracking events for WebView diagnostics: login cookie consistency (3504), page
 * console errors and warnings (3510), X5 initialization (3501) and WebView creation (3502). Each
 * method fixes its event id and the meaning of the three positional args, and passes a map of
 * details as extra args. The cookie report compares the logged-in token and uid from
 * LoginCookieSync with the cookies that both the X5 and the system cookie stores hold for the
 * page's domain, then records the result for the current engine.
 */
package com.qualator.lib.webview.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.qualator.lib.webview.ExtrasListener;
import com.qualator.lib.webview.WDWebX5;
import com.qualator.lib.webview.cookie.LoginCookieSync;
import com.qualator.lib.webview.cookie.WebCookieHelper;

import java.util.HashMap;
import java.util.Map;

public class WebViewUTUtil {

    /**
     * 上报WebView中登录相关Cookie的状态
     */
    public static void reportCookieLogin(Context context, String url) {
        // Nothing is reported unless the user is logged in, the URL matches the qualator domains,
        // a domain can be extracted, and both the token and the uid are non-empty; each guard
        // returns silently.
        if (!LoginCookieSync.isLogin()) return; // 未登录时不上报
        if (!UrlChecker.isQualatorUrl(url)) {
            return;
        }
        String domain = DeviceUtils.getDomain(url);
        if (TextUtils.isEmpty(domain)) {
            return;
        }
        String loginToken = LoginCookieSync.getLoginToken();
        String uid = LoginCookieSync.getUid();
        if (TextUtils.isEmpty(loginToken) || TextUtils.isEmpty(uid)) {
            return;
        }
        // Before API 21 both the system and the X5 CookieSyncManager singletons are created, since
        // both cookie stores are read below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            com.tencent.smtt.sdk.CookieSyncManager.createInstance(context);
        }
        String sysCookie = CookieManager.getInstance().getCookie(domain);
        String x5Cookie = WebCookieHelper.getInstance().getCookie(domain);
        WDWebX5.WebViewType type = WDWebX5.getInstance().getWebViewType();

        boolean rst;
        HashMap<String, Object> param = new HashMap<>();
        // Both engines are checked, so params carries x5_ and sys_ keys side by side, but only the
        // current engine's result becomes arg3. An engine type other than TBS_X5 or SYSTEM reports
        // false.
        boolean x5IsLoggedIn = checkLoginState("x5", x5Cookie, loginToken, uid, param);
        boolean sysIsLoggedIn = checkLoginState("sys", sysCookie, loginToken, uid, param);
        if (type == WDWebX5.WebViewType.TBS_X5) {
            rst = x5IsLoggedIn;
        } else if (type == WDWebX5.WebViewType.SYSTEM) {
            rst = sysIsLoggedIn;
        } else {
            rst = false;
        }

        trackCookieEvent(type.toString(), url, rst, param);
    }

    private static boolean checkLoginState(
        String key,
        String cookie,
        String loginToken,
        String uid,
        HashMap<String, Object> params
    ) {
        // Records a code for each cookie name under key_login, key_token and key_uid: 1 when the
        // name is present and, for token and uid, the expected value is also found; 0 when the
        // name is absent; -1 when the name is present but the value is not. The checks are plain
        // substring tests on the whole cookie string. An empty or null cookie adds no keys.
        boolean rst = true;
        boolean hasMismatch = false;
        String is_login_key = String.format("%s_login", key);
        String login_token_key = String.format("%s_token", key);
        String uid_key = String.format("%s_uid", key);
        if (!TextUtils.isEmpty(cookie)) {
            if (!cookie.contains("is_login")) {
                params.put(is_login_key, "0"); // 没有
                hasMismatch = true;
            } else {
                params.put(is_login_key, "1"); // 有
            }
            if (!cookie.contains("login_token")) {
                params.put(login_token_key, "0"); // 没有
                hasMismatch = true;
            } else if (!cookie.contains(loginToken)) {
                params.put(login_token_key, "-1"); // key有但是内容不一致
                hasMismatch = true;
            } else {
                params.put(login_token_key, "1"); // 有
            }
            if (!cookie.contains("uid")) {
                params.put(uid_key, "0");
            } else if (!cookie.contains(uid)) {
                params.put(uid_key, "-1");
            } else {
                params.put(uid_key, "1");
                rst = hasMismatch;
            }
        }
        return rst;
    }

    private static void trackCookieEvent(
        String wvType, String url, boolean rst, HashMap<String, Object> params
    ) {
        WDUT.trackEvent(UTEventInfo.newBuilder()
            .setEventId(3504)
            .setArg1(wvType)
            .setArg2(url)
            .setArg3(String.valueOf(rst))
            .setArgs(params)
            .build());
    }

    public static void reportConsoleMessage(String url, ConsoleMessage consoleMessage) {
        if (consoleMessage == null) return;
        ConsoleMessage.MessageLevel level = consoleMessage.messageLevel();
        // The null check is needed because a switch on a null enum throws. ERROR is always sent,
        // WARNING only when WDUT is in debug, and every other level is dropped.
        if (level == null) return;
        HashMap<String, Object> params = new HashMap<>(3);
        switch (level) {
            case ERROR:
                params.put("message", consoleMessage.message());
                params.put("lineNumber", consoleMessage.lineNumber());
                params.put("sourceId", consoleMessage.sourceId());
                break;
            case WARNING:
                if (!WDUT.isDebug()) return; // 只在debug环境上报
                params.put("message", consoleMessage.message());
                params.put("lineNumber", consoleMessage.lineNumber());
                params.put("sourceId", consoleMessage.sourceId());
                break;
            default: return;
        }
        WDWebX5.WebViewType wvType = WDWebX5.getInstance().getWebViewType();
        WDUT.trackEvent(com.jalnelix.android.lib.ut.api.UTEventInfo.newBuilder()
            .setEventId(3510)
            .setArg1(level.name())
            .setArg2(url)
            .setArg3(wvType.toString())
            .setArgs(params)
            .build());
    }

    /**
     * tbs x5初始化状态
     */
    public static void reportTbsInit(Map<String, String> tbsReportInfos) {
        // tbsReportInfos must be non-null. The string map is copied into an Object-valued map for
        // setArgs, and three keys are lifted into the positional args, which are null when a key
        // is absent.
        Map<String, Object> params = new HashMap<>(tbsReportInfos.size());
        params.putAll(tbsReportInfos);
        WDUT.trackEvent(UTEventInfo.newBuilder()
            .setEventId(3501)
            .setArg1(tbsReportInfos.get("tbs_init_result"))
            .setArg2(tbsReportInfos.get("tbs_init_time"))
            .setArg3(tbsReportInfos.get("tbs_init_launch_option"))
            .setArgs(params)
            .build());
    }

    /**
     *  X5初始化时间统计
     */
    public static void reportWebViewInit(Map<String, String> tbsReportInfos) {
        // The listener, if one is registered, receives the same map before the event is tracked.
        ExtrasListener listener = WDWebX5.getInstance().getListener();
        if (listener != null){
            listener.onInit(tbsReportInfos);
        }
        Map<String, Object> params = new HashMap<>(tbsReportInfos.size());
        params.putAll(tbsReportInfos);
        WDUT.trackEvent(UTEventInfo.newBuilder()
            .setEventId(3502)
            .setArg1(tbsReportInfos.get("tbs_webview_core"))
            .setArg2(tbsReportInfos.get("webview_init_time"))
            .setArg3(tbsReportInfos.get("webview_first_create"))
            .setArgs(params)
            .build());
        Log.e("WebViewUTUtil", params.toString());
    }

}
