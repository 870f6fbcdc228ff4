/*
 * Finds the path of the APK that provides the system WebView and caches it in a static field. It
 * tries the loaded WebView package first, then SDK-specific fallbacks. Up to SDK 27 the fallbacks
 * query the platform directly: from 24 through the WebView update service, below that through
 * WebViewFactory. Above 27 the only fallback is a path kept in private preferences, which exists
 * only after initWebViewOnce has created a WebView and saved the path it loaded. The initialized
 * flag, set there or by any successful lookup, stops that WebView from being created again.
 */
package com.qualator.framework.hack;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.IWebViewUpdateService;
import android.webkit.WebView;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.install.HostContext;
import com.qualator.framework.runtime.Logger;

import java.lang.reflect.Method;

@Export
public class WebViewResourcePath {

    private static final Logger log = Logger.getDefault();

    private static String cachedPath = null;

    private static boolean initialized = false;

    /**
     * get user chrome path
     *
     * @return
     */
    public static String getWebViewPath() {
        // Only a non-empty cached path is reused. An empty result, such as the "" read from
        // preferences when nothing was saved, makes every later call retry the whole lookup.
        if (!TextUtils.isEmpty(cachedPath)) {
            return cachedPath;
        }
        //TODO if system upgrade WebView, this method return old value
        cachedPath = getLoadedWebViewPath();
        // The SDK tests make at most one fallback run: on SDK 25 the service manager is asked, and
        // on SDK 28 the saved preference is read.
        if (TextUtils.isEmpty(cachedPath) && Build.VERSION.SDK_INT <= 27) {
            //use reflection get current WebView path
            if (Build.VERSION.SDK_INT >= 24) {
                cachedPath = getPathFromServiceManager();
            } else {
                cachedPath = getPathForAndroid21();
            }
        }
        if (TextUtils.isEmpty(cachedPath) && Build.VERSION.SDK_INT > 27) {
            cachedPath = getPathForNewerAndroid();
        }
        return cachedPath;
    }

    private static String getPathFromServiceManager() {
        try {
            Class<?> serviceManagerClazz = Class.forName("android.os.ServiceManager");
            Method method = serviceManagerClazz.getMethod("getService", String.class);
            // This gets the binder of the platform's webviewupdate service; a null binder or
            // interface ends the lookup with null.
            Object service = method.invoke(null, "webviewupdate");

            if (service == null) {
                return null;
            }

            IWebViewUpdateService svc = IWebViewUpdateService.Stub.asInterface((IBinder) service);

            if (svc == null) {
                return null;
            }

            method = svc.getClass().getDeclaredMethod("getValidWebViewPackages");
            if (method == null) {
                return null;
            }
            method.setAccessible(true);
            // The valid-package list is only checked for null before the current package name is
            // requested; its contents are not used.
            Object obj = method.invoke(svc);

            if (obj == null) {
                return null;
            }

            method = svc.getClass().getDeclaredMethod("getCurrentWebViewPackageName");
            if (method == null) {
                return null;
            }
            method.setAccessible(true);
            obj = method.invoke(svc);

            if (obj == null) {
                return null;
            }

            String packageName = (String) obj;
            // The APK path comes from the host PackageManager's record of the current WebView
            // package.
            PackageInfo packageInfo = HostContext.context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return packageInfo.applicationInfo.sourceDir;
            }
        } catch (Throwable t) {
            log.errorWithThrowable("GetChromeResourcePath24 path error", t);
        }
        return null;
    }

    private static String getPathForNewerAndroid() {
        return readSavedWebViewPath();
    }

    public static void initWebViewOnce(Activity activity) {
        // This runs only above SDK 27, where getWebViewPath relies on the saved path, and only
        // while initialized is false.
        if (initialized || Build.VERSION.SDK_INT <= 27) {
            return;
        }
        try {
            // Constructing a WebView makes the platform load its provider, so getLoadedWebViewPath
            // can report it; the path is then saved for later reads.
            WebView webViewDummy = new WebView(activity);
            String newWebViewPath = getLoadedWebViewPath();
            saveWebViewPath(newWebViewPath);
            webViewDummy.destroy();
        } catch (Throwable t) {
            log.error("Crashed when init WebView");
        }
        // The flag is set even when creation threw, so a failing WebView is not retried.
        initialized = true;
    }

    private static String getPathForAndroid21() {
        try {
            Class ActivityThreadClass = Class.forName("android.webkit.WebViewFactory");
            Method method = ActivityThreadClass.getDeclaredMethod("getWebViewPackageName");
            String packageName = (String) method.invoke(null);
            if (TextUtils.isEmpty(packageName)) {
                // fall back to the framework's configured WebView package
                int id = HostContext.resources.getIdentifier("android:string/config_webViewPackageName", "string", "android");
                packageName = HostContext.resources.getString(id);
            }

            // A package context for the WebView package gives its ApplicationInfo, and from that
            // the APK path.
            Context context = HostContext.context.createPackageContext(packageName, 0);
            return context.getApplicationInfo().sourceDir;
        } catch (Exception e) {
            log.errorWithThrowable("GetChromeResourcePath21 path error", e);
        }
        return null;
    }

    private static String getLoadedWebViewPath() {
        try {
            PackageInfo packageInfo;
            // SDK 26 and above use the public API; older versions call WebViewFactory's hidden
            // getLoadedPackageInfo.
            if (Build.VERSION.SDK_INT >= 26) {
                packageInfo = WebView.getCurrentWebViewPackage();
            } else {
                Class ActivityThreadClass = Class.forName("android.webkit.WebViewFactory");
                Method method = ActivityThreadClass.getDeclaredMethod("getLoadedPackageInfo");
                packageInfo = (PackageInfo) method.invoke(null);
            }
            if (packageInfo != null && packageInfo.applicationInfo != null) {
                // A successful lookup marks the WebView as loaded, so initWebViewOnce later does
                // nothing.
                initialized = true;
                return packageInfo.applicationInfo.sourceDir;
            }
        } catch (Throwable t) {
            log.errorWithThrowable("GetChromeResourcePath path error", t);
        }
        return null;
    }

    private static void saveWebViewPath(String newWebViewPath) {
        // Empty paths are never stored, and commit writes synchronously before returning.
        if (!TextUtils.isEmpty(newWebViewPath)) {
            SharedPreferences sp = getPrefs();
            sp.edit().putString("webview_path", newWebViewPath).commit();
            log.debug("update WebView path in AndroidP:" + newWebViewPath);
        }
    }

    private static String readSavedWebViewPath() {
        SharedPreferences sp = getPrefs();
        // Returns an empty string when nothing was saved.
        return sp.getString("webview_path", "");
    }

    private static SharedPreferences getPrefs() {
        // These are private preferences of the host application, shared by the save and read
        // paths.
        return HostContext.application.getSharedPreferences("zeus", Context.MODE_PRIVATE);
    }

}
