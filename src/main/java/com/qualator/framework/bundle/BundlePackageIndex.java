/*
 * Maps package names to the plugin bundles that declare them, so a class name can be resolved to
 * candidate bundles. It also keeps a small set of class names that recently failed to load. init
 * must run before register, findBundles or recordMissingClass, because it creates both
 * collections; the dispatch class loader calls it while constructing itself. The missing-name set
 * is guarded by the class monitor, while registration locks the package map.
 */
package com.qualator.framework.bundle;

import android.text.TextUtils;

import com.qualator.framework.runtime.AppUtils;
import com.qualator.framework.runtime.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class BundlePackageIndex {

    private final static Logger logger = Logger.getDefault();

    /**
     * Package name to every bundle registered for it. A package claimed by several bundles keeps
     * all of them, with a warning logged.
     */
    private static ConcurrentHashMap<String, Set<PluginBundle>> packageBundles;
    private static HashSet<String> missingClassNames;
    private static Set<String> ignoredPrefixes;

    static {
        ignoredPrefixes = new HashSet<>();
        // The only prefix isIgnoredPrefix checks. It is fixed when the class loads, because
        // nothing else adds to this private set.
        ignoredPrefixes.add("com.igexin");
    }

    public static void init() {
        missingClassNames = new HashSet<>();
        packageBundles = new ConcurrentHashMap<>();
    }

    public static void register(PluginBundle bundle) {
        if (bundle == null || bundle.pluginInfo == null) {
            return;
        }

        List<String> packageList = bundle.pluginInfo.getPackageList();
        if (packageList == null || packageList.size() == 0) {
            logger.error("package list is empty, it's impossible, bundle:" + bundle.pluginInfo.packageName);
            return;
        }

        // Locking the map makes the get-then-put for each package atomic across concurrent
        // registrations, so two bundles sharing a package end up in the same set.
        synchronized (packageBundles) {
            for (String packageName : packageList) {
                Set<PluginBundle> bundles = packageBundles.get(packageName);
                if (bundles == null) {
                    bundles = new HashSet<>();
                    packageBundles.put(packageName, bundles);
                } else {
                    logger.warn("duplicate package name[" + packageName + "], bundle:" + bundle.pluginInfo.packageName + ", Exist bundle:" + bundles.toString());
                }
                bundles.add(bundle);
            }
        }

        logger.verbose("The package list of bundle[" + bundle.pluginInfo.packageName + "] is: " + packageList.toString());
    }

    public static Set<PluginBundle> findBundles(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        // Example: "a.b.Outer$Inner" is looked up under "a.b", the same key its outer class would
        // use.
        String packageName = toPackageName(className);
        return packageBundles.get(packageName);
    }

    /**
     * Cuts everything from the first '$', then drops the last dot segment. "a.b.Outer$Inner"
     * becomes "a.b.Outer" and then "a.b". A name with no dot is returned unchanged, and a '$' at
     * index 0 is not cut.
     */
    private static String toPackageName(String className) {
        int dollar = className.indexOf("$");
        if (dollar > 0) {
            className = className.substring(0, dollar);
        }
        int i = className.lastIndexOf(".");
        if (i < 0) {
            return className;
        } else {
            return className.substring(0, i);
        }
    }

    public static synchronized void recordMissingClass(String className) {
        if (TextUtils.isEmpty(className)) {
            return;
        }
        // Bounds the set by dropping everything once more than 50 names are held, so it never
        // exceeds 51 entries. With 51 names stored, the next call clears the set and leaves only
        // the new name.
        if (missingClassNames.size() > 50) {
            missingClassNames.clear();
        }
        missingClassNames.add(className);
    }

    public static synchronized void clearMissingClasses() {
        if (missingClassNames != null) {
            missingClassNames.clear();
        }
    }

    public static synchronized boolean isMissingClass(String className) {
        if (TextUtils.isEmpty(className)) {
            return false;
        }

        // Names carrying the app's own package prefix are never reported missing, so they always
        // go through the full lookup.
        if (AppUtils.hasPackagePrefix(className)) {
            return false;
        }

        if (missingClassNames == null || missingClassNames.size() == 0) {
            return false;
        }
        return missingClassNames.contains(className);
    }

    /**
     * Matches a prefix occurring anywhere in the name, not only at the start. className must be
     * non-null.
     */
    public static boolean isIgnoredPrefix(String className) {
        for (String name : ignoredPrefixes) {
            if (className.contains(name)) {
                return true;
            }
        }
        return false;
    }
}
