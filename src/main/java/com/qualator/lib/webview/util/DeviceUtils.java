package com.qualator.lib.webview.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import java.util.Locale;

public class DeviceUtils {

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * TBS logs are written only in a debuggable build.
     */
    public static boolean isEnabled(Context context) {
        return isDebuggable(context);
    }

    /**
     * Version of the system WebView (Chrome) package, empty when none is installed.
     */
    public static String getChromeVersion(Context context) {
        PackageInfo info = WebView.getCurrentWebViewPackage();
        return info == null ? "" : info.versionName;
    }

    public static Activity getActivity(View view) {
        return getActivity(view.getContext());
    }

    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getDomain(String url) {
        return Uri.parse(url).getHost();
    }

    /**
     * Lower case, with backslashes read as slashes, so that a white-list pattern sees the host that a
     * browser would load.
     */
    public static String normalizeUrl(String url) {
        return url.replace('\\', '/').toLowerCase(Locale.ROOT);
    }
}
