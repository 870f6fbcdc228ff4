/*
 * Reads login state from an account module located by class name at runtime and copies its cookies
 * into the web cookie stores. Each public method loads the helper and login-info classes by
 * reflection, calls the static loadLoginInfo or isLogin, then an instance getter. Any exception is
 * printed and the method returns its default. syncLoginCookies parses the stored cookie string as
 * a JSON array and hands each entry to WebCookieHelper as a Set-Cookie style string.
 */
package com.qualator.lib.webview.cookie;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginCookieSync {

    /**
     * Resolved with Class.forName. If these classes are absent, every public method below falls
     * back to its default.
     */
    private static String achelperClassName = "com.jalnelix.android.lib.wdaccount.export.ACHelper";
    private static String loginInfoClassName = "com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo";

    public static boolean isLogin() {
        boolean isLogin = false;
        try {
            Class<?> achelperClass = Class.forName(achelperClassName);
            Method isLoginMethod   = achelperClass.getDeclaredMethod("isLogin");
            // invoke(null) treats isLogin as static. A null or false result, or any failure,
            // yields false.
            Boolean login          = (Boolean) isLoginMethod.invoke(null);
            if (login != null && login.booleanValue()) {
                isLogin = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLogin;
    }

    public static void syncLoginCookies() {
        try {
            Object loginInfokObject   = null;
            Class<?> achelperClass    = Class.forName(achelperClassName);
            Method loadLoginInfoMethod = achelperClass.getDeclaredMethod("loadLoginInfo");
            loginInfokObject          = loadLoginInfoMethod.invoke(null);

            Class<?> acLoginInfoClass   = Class.forName(loginInfoClassName);
            Method getCookiesMethod     = acLoginInfoClass.getDeclaredMethod("getCookie");
            // The string is parsed as a JSON array of cookie objects. An empty or null string ends
            // the sync with nothing written, and text that is not a JSON array is caught below.
            String cookies              = (String) getCookiesMethod.invoke(loginInfokObject);
            if (TextUtils.isEmpty(cookies)) {
                return;
            }
            syncCookieArray(new JSONArray(cookies));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the class, so concurrent syncs do not interleave their check-then-write per
     * domain. Entries that are not JSON objects are skipped, and missing keys read as empty
     * strings.
     */
    private static synchronized void syncCookieArray(JSONArray cookies) {
        if (cookies == null || cookies.length() == 0) {
            return;
        }
        for (int i = 0; i < cookies.length(); i++) {
            JSONObject cookie = null;
            try {
                cookie = cookies.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            String domain = cookie.optString("domain");
            String value = cookie.optString("value");
            // The lookup reads only the X5 store through WebCookieHelper.getCookie, using the
            // cookie's domain as the URL.
            String localCookie = WebCookieHelper.getInstance().getCookie(domain);
            String name = cookie.optString("name");
            // A cookie is written only if the domain has none, or if no stored cookie has exactly
            // this name.
            if (TextUtils.isEmpty(localCookie) || !hasCookieName(localCookie, name)) {
                WebCookieHelper.getInstance().setCookie(domain, buildCookieString(cookie, false));
            }
        }
    }

    /**
     * Matches whole names, not prefixes. For "sid=1; sidx=2" and name "sid", the first part's key
     * "sid" matches; for name "id" no key does. A part with no '=' is compared as a whole after
     * trimming.
     */
    private static boolean hasCookieName(String cookieHeader, String name) {
        for (String part : cookieHeader.split(";")) {
            int eq = part.indexOf('=');
            String key = (eq >= 0 ? part.substring(0, eq) : part).trim();
            if (key.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: name sid, value abc, domain .example.com, path /, maxAge 3600 and secure true give
     * "sid=abc; Domain=.example.com; Path=/; Max-Age=3600; Secure; Version=0", since a missing
     * version reads as 0. With forVersionZero set, Max-Age is replaced by an Expires date from
     * formatCookieDate(-1).
     */
    private static String buildCookieString(JSONObject cookieEntity, boolean forVersionZero) {
        String name     = cookieEntity.optString("name");
        String value    = cookieEntity.optString("value");
        String domain   = cookieEntity.optString("domain");
        String path     = cookieEntity.optString("path");
        int maxAge      = cookieEntity.optInt("maxAge");
        boolean secure  = cookieEntity.optBoolean("secure");
        boolean httpOnly = cookieEntity.optBoolean("httpOnly");
        int version = cookieEntity.optInt("version");
        String out  = name + "=" + value + "; Domain=" + domain + "; Path=" + path;
        if (!forVersionZero) {
            out += ("; Max-Age=" + String.valueOf(maxAge));
        } else {
            out += ("; Expires=" + formatCookieDate(-1));
        }
        if (secure) out += "; Secure";
        if (httpOnly) out += "; HttpOnly";
        if (!TextUtils.isEmpty(String.valueOf(version))) out += ("; Version=" + version);
        return out;
    }

    /**
     * Formats now plus expireSeconds in the HTTP date pattern with US names. With -1, the date is
     * one second in the past.
     */
    private static String formatCookieDate(int expireSeconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        long dateMillis  = System.currentTimeMillis() + expireSeconds * 1000;
        Date date        = new Date(dateMillis);
        return sdf.format(date);
    }

    /**
     * Starts from "", so a reflective failure returns empty, while a null from getLoginToken
     * itself is returned as null.
     */
    public static String getLoginToken() {
        String loginToken = "";
        try {
            Object loginInfokObject    = null;
            Class<?> achelperClass     = Class.forName(achelperClassName);
            Method loadLoginInfoMethod = achelperClass.getDeclaredMethod("loadLoginInfo");
            loginInfokObject           = loadLoginInfoMethod.invoke(null);
            Class<?> acLoginInfoClass  = Class.forName(loginInfoClassName);
            Method getLoginTokenMethod = acLoginInfoClass.getDeclaredMethod("getLoginToken");
            loginToken = (String) getLoginTokenMethod.invoke(loginInfokObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginToken;
    }

    /**
     * Same lookup as getLoginToken, but through getUid.
     */
    public static String getUid() {
        String uid = "";
        try {
            Object loginInfokObject    = null;
            Class<?> achelperClass     = Class.forName(achelperClassName);
            Method loadLoginInfoMethod = achelperClass.getDeclaredMethod("loadLoginInfo");
            loginInfokObject = loadLoginInfoMethod.invoke(null);
            Class<?> acLoginInfoClass  = Class.forName(loginInfoClassName);
            Method getLoginTokenMethod = acLoginInfoClass.getDeclaredMethod("getUid");
            uid = (String) getLoginTokenMethod.invoke(loginInfokObject);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return uid;
    }
}
