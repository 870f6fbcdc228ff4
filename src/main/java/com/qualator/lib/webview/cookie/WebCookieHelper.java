/*
 * Writes, reads and expires cookies in both the X5 CookieManager and the platform CookieManager
 * from a lazily built singleton. setCookie, setCookies and removeCookies are bracketed by
 * startSync and syncCookies. These use CookieSyncManager before API 21 and flush afterwards, and
 * do nothing until setContext has stored a context. Removal rewrites each named cookie with a date
 * 48 hours in the past and then purges expired cookies. Reads come from the X5 store only.
 */
package com.qualator.lib.webview.cookie;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.WDWebX5;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@SuppressWarnings("all")
public class WebCookieHelper {

    private Context context;
    /**
     * volatile, so the double-checked creation in getInstance publishes a fully built helper to
     * other threads.
     */
    private volatile static WebCookieHelper instance;

    private WebCookieHelper() {
    }

    public static WebCookieHelper getInstance() {
        if (instance == null) {
            synchronized (WebCookieHelper.class) {
                if (instance == null) {
                    instance = new WebCookieHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the context that startSync and syncCookies need. Null and Activity contexts are
     * rejected, since the static singleton keeps this context for the life of the process.
     */
    public void setContext(Context context) {
        if (context == null) {
            throw new NullPointerException("context should not be null");
        }
        if (context instanceof Activity) {
            throw new IllegalArgumentException("do not pass a activity context");
        }
        this.context = context;
    }

    /**
     * Registers with WDWebX5 the callback that X5Initializer's cookie sync runs instead of
     * LoginCookieSync.
     */
    public void setCookieCallback(CookieSyncCallback cookieCallback) {
        WDWebX5.getInstance().setCookieStore(cookieCallback);
    }

    public void removeExpiredCookies() {
        CookieManager x5 = CookieManager.getInstance();
        x5.removeExpiredCookie();
        android.webkit.CookieManager sw = android.webkit.CookieManager.getInstance();
        sw.removeExpiredCookie();
    }

    /**
     * Accept is turned on in both stores before writing. Each cookie is set under the domain taken
     * from its own Domain attribute, and a cookie without one is dropped. A null or empty array
     * still runs the sync steps.
     */
    public void setCookies(String[] cookies) {
        startSync();
        CookieManager x5 = CookieManager.getInstance();
        x5.setAcceptCookie(true);
        android.webkit.CookieManager sw = android.webkit.CookieManager.getInstance();
        sw.setAcceptCookie(true);
        if (cookies != null && cookies.length > 0) {
            for (String cookie : cookies) {
                String domain = WebCookieHelper.extractDomain(cookie);
                if (!TextUtils.isEmpty(domain)) {
                    x5.setCookie(domain, cookie);
                    sw.setCookie(domain, cookie);
                }
            }
        }
        syncCookies();
    }

    /**
     * Writes the same cookie to both stores for one url; unlike setCookies, the value is not
     * inspected.
     */
    public void setCookie(String url, String cookie) {
        startSync();
        CookieManager x5 = CookieManager.getInstance();
        x5.setAcceptCookie(true);
        x5.setCookie(url, cookie);
        android.webkit.CookieManager sw = android.webkit.CookieManager.getInstance();
        sw.setAcceptCookie(true);
        sw.setCookie(url, cookie);
        syncCookies();
    }

    /**
     * Only the X5 store is read, so a cookie present only in the platform store is not seen here.
     */
    public String getCookie(String url) {
        CookieManager x5 = CookieManager.getInstance();
        return x5.getCookie(url);
    }

    /**
     * Example: "sid=1; Domain=.example.com; Path=/" gives ".example.com". The lowercase check only
     * filters parts: the attribute name must still be exactly "Domain" after trimming, and the
     * value is returned untrimmed. No match gives "" and an empty input gives null; setCookies
     * treats both as absent.
     */
    private static String extractDomain(String cookie) {
        if (TextUtils.isEmpty(cookie)) {
            return null;
        }
        String[] items = cookie.split(";");
        for (String item : items) {
            if (TextUtils.isEmpty(item) || !item.toLowerCase().contains("domain")) {
                continue;
            }
            String[] pair = item.split("=");
            if (pair != null && pair.length >= 2) {
                String name = pair[0].trim();
                if (TextUtils.equals("Domain", name)) {
                    return pair[1];
                }
            }
        }
        return "";
    }

    /**
     * Each url is cleared in both stores with no name filter, so every cookie the store returns
     * for it is expired. urls must be non-null; null or empty entries are skipped by the helpers.
     */
    public void removeCookies(String[] urls) {
        startSync();
        for (int i = 0; i < urls.length; i++) {
            removeCookiesFromX5(urls[i], null);
            removeCookiesFromSysWebView(urls[i], null);
        }
        syncCookies();
    }

    /**
     * Rewrites each name as "name=0; expires=<date>" with a date 48 hours before now
     * (48*60*60*1000 = 172800000 ms), then purges expired cookies. A non-empty matchKeys limits
     * this to the listed names; null or empty means all names.
     */
    private static void removeCookiesFromX5(String url, Set<String> matchKeys) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        CookieManager x5 = CookieManager.getInstance();
        String cookie = x5.getCookie(url);
        List<String> keyList = parseCookieNames(cookie);
        if (keyList == null || keyList.isEmpty()) {
            return;
        }
        int keySize = keyList.size();
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        long dateMillis = System.currentTimeMillis() - 48 * 60 * 60 * 1000;
        Date date = new Date(dateMillis);
        String dateStr = sdf.format(date);
        if (matchKeys != null && matchKeys.size() != 0) {
            for (int i = 0; i < keySize; i++) {
                if (matchKeys.contains(keyList.get(i))) {
                    x5.setCookie(url, keyList.get(i) + "=0; expires=" + dateStr);
                    Log.e("WDCookieManager", "x5 webview url:" + url + "  cookie:" + keyList.get(i));
                }
            }
        } else {
            for (int i = 0; i < keySize; i++) {
                x5.setCookie(url, keyList.get(i) + "=0; expires=" + dateStr);
            }
        }
        x5.removeExpiredCookie();
    }

    /**
     * Mirror of removeCookiesFromX5 for the platform store.
     */
    private static void removeCookiesFromSysWebView(String url, Set<String> matchKeys) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        android.webkit.CookieManager sw = android.webkit.CookieManager.getInstance();
        String cookie = sw.getCookie(url);
        List<String> keyList = parseCookieNames(cookie);
        if (keyList == null || keyList.isEmpty()) {
            return;
        }
        int keySize = keyList.size();
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        long dateMillis = System.currentTimeMillis() - 48 * 60 * 60 * 1000;
        Date date = new Date(dateMillis);
        String dateStr = sdf.format(date);
        if (matchKeys != null && matchKeys.size() != 0) {
            for (int i = 0; i < keySize; i++) {
                if (matchKeys.contains(keyList.get(i))) {
                    sw.setCookie(url, keyList.get(i) + "=0; expires=" + dateStr);
                    Log.e("WDCookieManager", "sys webview url:" + url + "  cookie:" + keyList.get(i));
                }
            }
        } else {
            for (int i = 0; i < keySize; i++) {
                sw.setCookie(url, keyList.get(i) + "=0; expires=" + dateStr);
            }
        }
        sw.removeExpiredCookie();
    }

    /**
     * Example: "a=1; b=2; flag" gives [a, b], since parts without '=' are skipped. Returns null
     * instead of an empty list when the input is empty or no part has a name.
     */
    private static List<String> parseCookieNames(String cookie) {
        if (TextUtils.isEmpty(cookie)) {
            return null;
        }
        String[] cookieArray = cookie.split(";");
        int arrSize = cookieArray.length;
        for (int i = 0; i < arrSize; i++) {
            cookieArray[i] = cookieArray[i].trim();
        }
        List<String> keyList = new ArrayList<>();
        for (int i = 0; i < arrSize; i++) {
            if (TextUtils.isEmpty(cookieArray[i]) || !cookieArray[i].contains("=")) {
                continue;
            }
            String cset = cookieArray[i].split("=")[0];
            keyList.add(cset);
        }
        if (keyList.isEmpty()) {
            return null;
        }
        return keyList;
    }

    /**
     * Only before API 21 does this start CookieSyncManager for both stores; later releases skip
     * this step. Without a stored context, nothing happens.
     */
    private void startSync() {
        if (context == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context).startSync();
            android.webkit.CookieSyncManager.createInstance(context).startSync();
        }
    }

    /**
     * Before API 21, both CookieSyncManagers sync; from 21, both CookieManagers flush. Without a
     * stored context neither happens, so setContext must run first for writes to be pushed out
     * here.
     */
    private void syncCookies() {
        if (context == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context).sync();
            android.webkit.CookieSyncManager.createInstance(context).sync();
        } else {
            CookieManager.getInstance().flush();
            android.webkit.CookieManager.getInstance().flush();
        }
    }

    /**
     * Static and independent of setContext: it takes the context directly and acts only before API
     * 21.
     */
    public static void stopSync(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context).stopSync();
            android.webkit.CookieSyncManager.createInstance(context).stopSync();
        }
    }

    /**
     * The WDWebView overload sets the X5 store and the android WebView overload sets the platform
     * store; neither touches the other.
     */
    public void setAcceptThirdPartyCookies(WDWebView wdWebView, boolean accept) {
        CookieManager x5 = CookieManager.getInstance();
        x5.setAcceptThirdPartyCookies(wdWebView, accept);
    }

    public void setAcceptThirdPartyCookies(android.webkit.WebView webView, boolean accept) {
        android.webkit.CookieManager sw = android.webkit.CookieManager.getInstance();
        sw.setAcceptThirdPartyCookies(webView, accept);
    }
}
