/*
 * Builds on the handles prepared by HackRegistry to load classes, assemble AssetManager and
 * Resources objects from APK paths (including the system WebView package), retarget a
 * ClassLoader's parent, and drive the platform PackageParser. For manifest data, a parser from
 * newPackageParser and a Package from newPackage go into parseBaseApplication, which fills the
 * Package. The getters then copy ApplicationInfo, component infos with their meta-data, and intent
 * filters out of it. Loading this class first initializes HackRegistry through the static block.
 */
package com.qualator.framework.hack;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.qualator.framework.bundle.SafeResources;
import com.qualator.framework.install.HostContext;
import com.qualator.framework.monitor.Monitor;
import com.qualator.framework.runtime.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * This class use a lot of refection
 *
 */
public class ResourceHacks {

    private static final Logger log = Logger.getDefault();

    static {
        HackRegistry.init();
    }

    public static Class<?> loadClass(ClassLoader classLoader, String className) {
        try {
            // This calls findClass rather than loadClass, so loadClass's parent delegation is
            // skipped. Any failure, including a null handle or an unknown class, yields null.
            return (Class<?>) HackRegistry.findClassMethod.invoke(classLoader, className);
        } catch (Throwable ignore) {

        }
        return null;
    }

    public static AssetManager newAssetManager() {
        AssetManager assetManager = null;
        try {
            // This uses the hidden no-argument AssetManager constructor; on failure the reason is
            // reported and null is returned, so callers must check it.
            assetManager = (AssetManager) AssetManager.class.newInstance();
        } catch (Throwable ex) {
            Monitor.reportInfo("Unable to construct AssetManager[" + ex.getMessage() + "]");
        }
        return assetManager;
    }

    /**
     * add resource path
     *
     * @param assetManager
     * @param path
     * @return
     */
    public static int addSharedLibrary(AssetManager assetManager, String path) {
        try {
            // Returns the cookie from addAssetPathAsSharedLibrary, or 0 on any failure. That
            // includes the null handle below SDK 24, because HackRegistry resolves the method only
            // from 24.
            return (int) HackRegistry.addSharedLibraryMethod.invoke(assetManager, path);
        } catch (Throwable ex) {
            return 0;
        }
    }

    /**
     * add resource path
     *
     * @param assetManager
     * @param path
     * @return
     */
    public static int addAssetPath(AssetManager assetManager, String path) {
        try {
            // Returns the asset cookie, or 0 when the call throws or the handle is null;
            // addChromeResourcePath treats 0 as failure.
            return (int) HackRegistry.addAssetPathMethod.invoke(assetManager, path);
        } catch (Throwable ex) {
            return 0;
        }
    }

    /**
     * batch add resource path
     *
     * @param assetManager
     * @param pathList
     * @return
     */
    public static int[] addAssetPaths(AssetManager assetManager, String[] pathList) {
        // A null list yields null rather than an empty array. Otherwise result[i] is the cookie
        // for pathList[i], and 0 where that path failed; for example, paths {good, bad} give
        // {cookie, 0}.
        if (pathList == null) {
            return null;
        }
        int[] result = new int[pathList.length];
        for (int i = 0; i < pathList.length; i++) {
            result[i] = addAssetPath(assetManager, pathList[i]);
        }
        return result;
    }

    /**
     * modify parent of classloader
     *
     * @param cl
     * @param newParent
     */
    public static void setParentClassLoader(Object cl, Object newParent) {
        if (HackRegistry.parentField == null) {
            log.error("can't get parent filed from ClassLoader");
            return;
        }
        // Writing ClassLoader's parent field means later loadClass calls on cl delegate to
        // newParent first; without the handle the call is skipped after logging.
        HackRegistry.parentField.set(cl, newParent);
    }

    /**
     * new Resources
     *
     * @param assets
     * @return
     */
    public static Resources createResources(AssetManager assets) {
        // Display metrics and configuration come from the host Resources when they exist, so the
        // new Resources match the host's screen; otherwise default metrics and an empty
        // Configuration are used.
        Resources r = HostContext.resources;
        if (r != null) {
            return new SafeResources(assets, r.getDisplayMetrics(), r.getConfiguration());
        }
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.setToDefaults();
        return new SafeResources(assets, metrics, new Configuration());
    }

    public static void addChromeResourcePath(AssetManager assetManager) {
        // Below SDK 21 nothing is added, and an empty WebView path is skipped too.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        String path = WebViewResourcePath.getWebViewPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        int cookie;
        // From SDK 24 the WebView APK is added as a shared library, matching the SDK where
        // HackRegistry resolves that method; older versions add it as a plain asset path.
        if (Build.VERSION.SDK_INT >= 24) {
            cookie = addSharedLibrary(assetManager, path);
        } else {
            cookie = addAssetPath(assetManager, path);
        }
        if (cookie == 0) {
            log.error("Cannot add chrome resource path:" + path);
            Monitor.reportInfo("Cannot add chrome resource path");
        }
        // This is logged even after a failed add, following the error above.
        log.debug("obtain chrome resource path:" + path);
    }

    public static Object newPackageParser(String sourceFile) {
        // The split matches initConstructors: above 20 the no-argument constructor is used and
        // sourceFile is ignored. A null handle makes this throw.
        if (Build.VERSION.SDK_INT > 20) {
            return HackRegistry.parserConstructor.newInstance();
        } else {
            return HackRegistry.parserConstructor.newInstance(sourceFile);
        }
    }

    public static Object newPackage(String applicationPackageName) {
        return HackRegistry.packageConstructor.newInstance(applicationPackageName);
    }

    public static boolean parseBaseApplication(Object parser, Object instance, Resources res,
                                               XmlResourceParser manifestParser, AttributeSet attrs, int flags) {
        // A one-element out-parameter the parser may fill with an error message; it is not read
        // afterwards.
        String[] errorText = new String[1];
        boolean result = false;
        try {
            // There are three signatures by SDK. Above 23, parseBaseApplication takes an
            // XmlResourceParser and no AttributeSet, so attrs goes unused. From 21 to 23 it takes
            // an XmlPullParser plus AttributeSet. At 20 and below, parseApplication takes that
            // same list.
            if (Build.VERSION.SDK_INT > 23) {
                result = (boolean) HackRegistry.packageParserClass.getMethod("parseBaseApplication",
                        HackRegistry.packageClass.get(), Resources.class, XmlResourceParser.class, int.class, String[].class)
                        .invoke(parser, instance, res, manifestParser, flags, errorText);
            } else if (Build.VERSION.SDK_INT > 20) {
                result = (boolean) HackRegistry.packageParserClass.getMethod("parseBaseApplication",
                        HackRegistry.packageClass.get(), Resources.class, XmlPullParser.class, AttributeSet.class, int.class,
                        String[].class).invoke(parser, instance, res, manifestParser, attrs, flags, errorText);
            } else {
                result = (boolean) HackRegistry.packageParserClass.getMethod("parseApplication",
                        HackRegistry.packageClass.get(), Resources.class, XmlPullParser.class, AttributeSet.class, int.class,
                        String[].class).invoke(parser, instance, res, manifestParser, attrs, flags, errorText);
            }
        } catch (Throwable e) {
            // A debuggable host rethrows the failure as a RuntimeException, while other builds
            // just report false.
            if ((HostContext.application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                throw new RuntimeException(e);
            }
            result = false;
        }
        return result;
    }

    public static ApplicationInfo getApplicationInfo(Object instance) {
        return HackRegistry.applicationInfoField.get(instance);
    }

    public static ActivityInfo[] getActivityInfos(Object instance, Map<String, List<IntentFilter>> intentFilterMap)
            throws Throwable {
        // Each element exposes public info and metaData fields, read by reflection; the meta-data
        // is copied onto the info object, which is returned itself. Intent filters are stored
        // under the component class name, so a duplicate name overwrites the earlier entry.
        // Reflection failures propagate to the caller.
        ArrayList<Object> source = HackRegistry.activitiesField.get(instance);
        ActivityInfo[] result = new ActivityInfo[source.size()];
        int i = 0;
        for (Object info : source) {
            ActivityInfo activityInfo = (ActivityInfo) info.getClass().getField("info").get(info);
            activityInfo.metaData = (Bundle) info.getClass().getField("metaData").get(info);
            result[i++] = activityInfo;
            intentFilterMap.put(activityInfo.name, getIntentFilters(info));
        }
        return result;
    }

    public static ActivityInfo[] getReceiverInfos(Object instance, Map<String, List<IntentFilter>> intentFilterMap)
            throws Throwable {
        // This works like getActivityInfos but reads the receivers list, whose entries also carry
        // ActivityInfo.
        ArrayList<Object> source = HackRegistry.receiversField.get(instance);
        ActivityInfo[] result = new ActivityInfo[source.size()];
        int i = 0;
        for (Object info : source) {
            ActivityInfo activityInfo = (ActivityInfo) info.getClass().getField("info").get(info);
            activityInfo.metaData = (Bundle) info.getClass().getField("metaData").get(info);
            result[i++] = activityInfo;
            intentFilterMap.put(activityInfo.name, getIntentFilters(info));
        }
        return result;
    }

    public static ServiceInfo[] getServiceInfos(Object instance) throws Throwable {
        // Services attach meta-data but collect no intent filters; providers below do the same.
        ArrayList<Object> source = HackRegistry.servicesField.get(instance);
        ServiceInfo[] result = new ServiceInfo[source.size()];
        int i = 0;
        for (Object info : source) {
            ServiceInfo serviceInfo = (ServiceInfo) info.getClass().getField("info").get(info);
            serviceInfo.metaData = (Bundle) info.getClass().getField("metaData").get(info);
            result[i++] = serviceInfo;
        }
        return result;
    }

    public static ProviderInfo[] getProviderInfos(Object instance) throws Throwable {
        ArrayList<Object> source = HackRegistry.providersField.get(instance);
        ProviderInfo[] result = new ProviderInfo[source.size()];
        int i = 0;
        for (Object info : source) {
            ProviderInfo serviceInfo = (ProviderInfo) info.getClass().getField("info").get(info);
            serviceInfo.metaData = (Bundle) info.getClass().getField("metaData").get(info);
            result[i++] = serviceInfo;
        }
        return result;
    }

    public static List<IntentFilter> getIntentFilters(Object instance) {
        ArrayList<Object> source = HackRegistry.intentsField.get(instance);
        // A new list is built, so later changes to it leave the parser's list untouched. Each
        // entry is cast to IntentFilter.
        List<IntentFilter> result = new ArrayList<>(source.size());
        for (int i = 0; i < source.size(); i++) {
            IntentFilter intentFilterInfo = (IntentFilter) source.get(i);
            result.add(intentFilterInfo);
        }
        return result;
    }

    /**
     * The body is empty: calling it only forces this class, and through it HackRegistry, to
     * initialize.
     */
    public static void init() {
        //do nothing, only trigger static block
    }
}
