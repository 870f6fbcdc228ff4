/*
 * Moves login cookies between a stored JSON array and the shared WebView cookie store. Each array
 * element is a JSON cookie object parsed into ACCookie. setCookies writes all of them in one call.
 * clearLoginCookies removes cookies by their distinct domains and then blanks the cookie saved in
 * the stored login info. clearAppCookies drives that clearing from the cookie string currently
 * saved with the login info.
 */
package com.jalnelix.android.lib.wdaccount.core.utils;

import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACCookie;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import com.qualator.lib.webview.cookie.WebCookieHelper;

public class CookieUtils {

    public static void setCookies(String cookieStr) {
        ACUtil.getLogger().debug((Object) "ACCoreUtil setCookies");
        try {
            JSONArray cookieArray = new JSONArray(cookieStr);
            String[] cookies = new String[cookieArray.length()];
            // The array is filled by index, so it has one rendered entry per element of the input
            // array.
            for (int i = 0, length = cookieArray.length(); i < length; i++) {
                String item = cookieArray.getString(i);
                ACCookie loginCookie = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(item, ACCookie.class);
                cookies[i] = loginCookie.getCookie(false);
            }

            // A malformed JSON array stops before this line, so no cookies are set at all. Only
            // JSONException is caught here; other exceptions reach the caller.
            WebCookieHelper.getInstance().setCookies(cookies);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 把清除登录态需要的cookie都清除
     *
     * @param cookieStr 需要清除的cookie字符串
     */
    public static void clearLoginCookies(String cookieStr) {
        // Every failure is caught as Throwable, logged and reported, so callers never see an
        // exception. A failure after removal leaves the saved cookie unchanged.
        try {
            JSONArray cookieArray = new JSONArray(cookieStr);
            // The HashSet removes duplicate domains, so several cookies on one domain cause a
            // single removal.
            Set<String> domains = new HashSet<>(cookieArray.length());
            for (int i = 0, length = cookieArray.length(); i < length; i++) {
                String item = cookieArray.getString(i);
                ACCookie loginCookie = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(item, ACCookie.class);
                domains.add(loginCookie.domain);
            }
            String[] cookieStrs = domains.toArray(new String[domains.size()]);

            WebCookieHelper.getInstance().removeCookies(cookieStrs);

            // The stored login info is loaded again here rather than taken from the caller, and is
            // saved only if it exists.
            if (ACDataManager.INSTANCE.loadLoginInfo() != null) {
                ACLoginInfo loginInfo = ACDataManager.INSTANCE.loadLoginInfo();
                loginInfo.setCookie("");
                ACDataManager.INSTANCE.saveLoginInfo(loginInfo);
            }

        } catch (Throwable e) {
            ACUtil.getLogger().warn("clear login cookies failed: " + e.getMessage());
            ACMonitorManager.INSTANCE.getMonitor().reportError("clearCookie", e.getMessage());
        }
    }


    /**
     * 清除APP内保存的登录cookie
     */
    public static void clearAppCookies() {
        // Does nothing when no login info is stored.
        try {
            if (ACDataManager.INSTANCE.loadLoginInfo() != null) {
                ACLoginInfo loginInfo = ACDataManager.INSTANCE.loadLoginInfo();

                // 清除所有webview中的登录信息
                clearLoginCookies(loginInfo.getCookie());

                // Blanking and saving again here covers the case where clearLoginCookies swallowed
                // a parse error before it could save.
                loginInfo.setCookie("");
                ACDataManager.INSTANCE.saveLoginInfo(loginInfo);
            }
        } catch (Exception e) {
            ACUtil.getLogger().error("ACCoreUtl clearAppCookies error", e);
        }
    }
}
