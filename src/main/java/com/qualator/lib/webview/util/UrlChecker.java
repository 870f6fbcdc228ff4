package com.qualator.lib.webview.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.smtt.sdk.WebSettings;
import com.qualator.lib.webview.WDWebX5;

import java.util.regex.Pattern;

public class UrlChecker {

    private static String qualatorUrlPattern = "^(http|https)://([^/\\?#]+\\.)*((vdian|weidian|koudai|youshop|91ruyu|fangxin|bibikan|youshop01|youshop02|youshop03|youshop04|youshop05|youshop06|youshop07|youshop08|youshop09|youshop10|kou6ai)\\.(com|net|com.cn|cn))([\\?|#|/|:].*)?$";
    private static String defaultWhiteListPattern = "^(http|https)://([^/\\?#]+\\.)*((vdian|weidian|koudai|youshop|geilicdn|ruyu)\\.com)([\\?|#|/|:].*)?$";

    private static String dangerFilePattern = "^(file)://.*(databases|app_webview|shared_prefs).*?$";

    /**
     * 判断url是否在白名单中
     */
    public static boolean isInWhiteList(String url) {
        // RELEASE下，一律放行
        if (!WDWebX5.getInstance().isDebugMode()) {
            return true;
        }

        // In debug mode the answer comes from the regex check.
        return matchesWhiteList(url);

    }

    private static boolean matchesWhiteList(String url) {
        if (!TextUtils.isEmpty(url)) {
            url = url.trim();
            Uri uri = Uri.parse(url);
            String scheme = getScheme(uri);
            if (scheme == null) {
                // 没有scheme时补上https
                url = "https://" + url;
            }
            url = DeviceUtils.normalizeUrl(url);
            String channelName = WDWebX5.getInstance().getChannelName();
            // A non-empty value from getChannelName is itself used as the regular expression, in
            // place of the default whitelist.
            String pattern = TextUtils.isEmpty(channelName) ? defaultWhiteListPattern : channelName;
            boolean isInWhiteList = Pattern.matches(pattern, url);
            Log.w("WDUrlCheck", "url:" + url + " isInWhiteList:" + isInWhiteList);
            return isInWhiteList;

        }

        return false;

    }

    /**
     * Prepares the URL the same way as matchesWhiteList but always matches against
     * qualatorUrlPattern, whatever the debug mode or configured pattern.
     */
    static boolean isQualatorUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            url = url.trim();
            Uri uri = Uri.parse(url);
            String scheme = getScheme(uri);
            if (scheme == null) {
                url = "https://" + url;
            }
            url = DeviceUtils.normalizeUrl(url);
            boolean ret = Pattern.matches(qualatorUrlPattern, url);
            Log.w("QualatorUrlCheck", "url:" + url + " isInWhiteList:" + ret);
            return ret;
        }

        return false;

    }

    /**
     * 是否开启文件访问
     */
    public static void applyFileAccessPolicy(WebSettings webSettings, String url) {
        // Only http and https pages change the settings. Empty, file or other-scheme URLs return
        // early and leave the previous file-access flags as they were.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (!isHttpUri(uri)) {
            return;
        }
        if (matchesWhiteList(url)) {
            setFileAccess(webSettings, true);
        } else {
            setFileAccess(webSettings, false);
        }
    }

    /**
     * Same policy applied to the system WebView's settings.
     */
    public static void applyFileAccessPolicy(android.webkit.WebSettings webSettings, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (!isHttpUri(uri)) {
            return;
        }
        if (matchesWhiteList(url)) {
            setFileAccess(webSettings, true);
        } else {
            setFileAccess(webSettings, false);
        }
    }

    private static void setFileAccess(WebSettings settings, boolean allow) {
        // Both flags exist from API 16; on older releases nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(allow);
            settings.setAllowUniversalAccessFromFileURLs(allow);
        }
    }

    private static void setFileAccess(android.webkit.WebSettings settings, boolean allow) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(allow);
            settings.setAllowUniversalAccessFromFileURLs(allow);
        }
    }

    public static boolean isDangerFileUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (!isFileUri(uri)) {
            return false;
        }
        if (url.contains(context.getPackageName())) {
            String channelId = WDWebX5.getInstance().getChannelId();
            String pattern = TextUtils.isEmpty(channelId) ? dangerFilePattern : channelId;
            boolean ret = Pattern.matches(pattern, url);
            Log.e("DangerFileUrlCheck", "url:" + url + " isDanger:" + ret);
            return ret;
        }
        return false;
    }

    public static boolean isHttpUri(Uri uri) {
        String scheme = getScheme(uri);
        return "https".equals(scheme) || "http".equals(scheme);
    }

    public static boolean isFileUri(Uri uri) {
        String scheme = getScheme(uri);
        return "file".equals(scheme);
    }

    /**
     * Shared scheme lookup for every check here; a null Uri counts as having no scheme.
     */
    private static String getScheme(Uri uri) {
        return uri == null ? null : uri.getScheme();
    }

}
