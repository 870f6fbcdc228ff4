/*
 * Fills a PluginInfo with the components, intent filters, services and dependencies declared by a
 * plugin archive. loadPlugin first checks that the archive exists. getComponentInfo then either
 * reads a parcel cached in the bundle directory or parses the archive and writes that cache, and
 * applyComponentInfo copies the result into the PluginInfo. Parsing prefers BundlePackageParser's
 * full manifest parse and falls back to the PackageManager plus a partial manifest parse. Failures
 * are logged and reported to Monitor instead of thrown, which can leave the PluginInfo partly
 * filled.
 */
package com.qualator.framework.bundle;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Parcel;
import android.text.TextUtils;

import com.qualator.framework.install.HostContext;
import com.qualator.framework.monitor.Monitor;
import com.qualator.framework.runtime.AppUtils;
import com.qualator.framework.runtime.Logger;

import java.io.File;

public final class PluginParser {

    private static final Logger logger = Logger.getDefault();

    private PluginParser() {
    }

    /**
     * 解析插件
     */
    public static void loadPlugin(PluginInfo pluginInfo) {
        if (pluginInfo == null || TextUtils.isEmpty(pluginInfo.filePath)) {
            logger.error("plugin file path is null");
            Monitor.reportFatal("plugin file path is null");
            return;
        }

        File file = new File(pluginInfo.filePath);
        if (!file.exists()) {
            String msg = "archive file does not exist,it's imposable, filePath:[" + pluginInfo.filePath + "]";
            Monitor.reportFatal(msg);
            logger.error(msg);
            return;
        }

        // Null only when there is no usable cache and the parser could not even be created.
        PluginComponentInfo componentInfo = getComponentInfo(pluginInfo);
        if (componentInfo == null) {
            Monitor.reportPlugin(pluginInfo);
            String msg = "can't load PluginComponentInfo from archive:[" + pluginInfo.filePath + "]";
            Monitor.reportFatal(msg);
            logger.error(msg);
            return;
        }
        applyComponentInfo(componentInfo, pluginInfo);
    }

    /**
     * 填充Bundle组件信息
     */
    private static void applyComponentInfo(PluginComponentInfo componentInfo, PluginInfo pluginInfo) {
        if (componentInfo == null) {
            return;
        }

        // Field names are crossed here: componentInfo.packageName is copied into versionName and
        // componentInfo.versionName (the file MD5) into md5. The cache check in readComponentCache
        // compares against these same crossed names, so both places must change together.
        pluginInfo.applicationInfo = componentInfo.applicationInfo;

        // An empty parsed value keeps whatever the caller already set, such as the host version
        // from createPluginInfo.
        if (!TextUtils.isEmpty(componentInfo.packageName)) {
            pluginInfo.versionName = componentInfo.packageName;
        }

        pluginInfo.md5 = componentInfo.versionName;
        // These assign references to the component info's collections rather than copying them.
        pluginInfo.activityFilters = componentInfo.activityFilters;
        pluginInfo.receiverFilters = componentInfo.receiverFilters;

        pluginInfo.localServices = componentInfo.localServices;
        pluginInfo.bridgeServices  = componentInfo.publicServices;
        pluginInfo.dependentBundles = componentInfo.dependencies;

        if (componentInfo.activities != null) {
            for (ActivityInfo activityInfo : componentInfo.activities) {
                // Names starting with '.' are made absolute against the bundle's package before
                // being stored.
                pluginInfo.putActivityInfo(resolveComponentName(pluginInfo.packageName, activityInfo.name), activityInfo);
            }
        }

        if (componentInfo.services != null) {
            for (ServiceInfo serviceInfo : componentInfo.services) {
                pluginInfo.addService(resolveComponentName(pluginInfo.packageName, serviceInfo.name), serviceInfo);
            }
        }

        if (componentInfo.receivers != null) {
            for (ActivityInfo activityInfo : componentInfo.receivers) {
                pluginInfo.addReceiver(resolveComponentName(pluginInfo.packageName, activityInfo.name), activityInfo);
            }
        }

        if (componentInfo.providers != null) {
            for (ProviderInfo providerInfo : componentInfo.providers) {
                pluginInfo.addProvider(resolveComponentName(pluginInfo.packageName, providerInfo.name), providerInfo);
            }
        }
    }

    /**
     * 获取Bundle组件信息
     */
    private static PluginComponentInfo getComponentInfo(PluginInfo pluginInfo) {
        // A cache miss triggers a full parse followed by a cache write. A skipped write, as in a
        // non-main process, does not change the returned value.
        PluginComponentInfo componentInfo = readComponentCache(pluginInfo);
        boolean readFromCache = true;
        if (componentInfo == null) {
            componentInfo = parseComponentInfo(pluginInfo);
            writeComponentCache(pluginInfo, componentInfo);
            readFromCache = false;
        }
        if (readFromCache) {
            logger.verbose("Read the plugin information from the cache");
        }
        return componentInfo;
    }

    /**
     * Returns null, so that the caller reparses, in any of these cases: the file is missing or
     * empty, the format version is not 2, the SDK level differs from the running one, the data is
     * incomplete, the stored name does not match, or anything throws.
     */
    private static PluginComponentInfo readComponentCache(PluginInfo pluginInfo) {
        byte[] bytes = BundleFileUtils.readFileBytes(getComponentInfoFile(pluginInfo));
        Parcel parcel = null;
        try {
            if (bytes != null && bytes.length != 0) {
                parcel = Parcel.obtain();
                parcel.unmarshall(bytes, 0, bytes.length);
                parcel.setDataPosition(0);

                // cache layout: format version, SDK level, component info
                final int version = parcel.readInt();
                final int sdk = parcel.readInt();

                final boolean cacheValid = (sdk == Build.VERSION.SDK_INT)
                        && (version == 2);

                if (cacheValid) {
                    PluginComponentInfo data = parcel.readParcelable(PluginParser.class.getClassLoader());
                    // Uses the same crossed pairing as applyComponentInfo, so a changed version
                    // invalidates the cache. A null pluginInfo.versionName throws here and is
                    // caught below, which also forces a reparse.
                    if (isComplete(data) && pluginInfo.versionName.equals(data.packageName)) {
                        return data;
                    } else {
                        String msg = "An incompatible data was read from the cache";
                        //otherwise reparse bundle components
                        Monitor.reportPluginMessage(msg, pluginInfo);
                        logger.error(msg);
                    }
                }
            }
        } catch (Throwable e) {
            logger.errorWithThrowable("load component info from cache error", e);
        } finally {
            if (parcel != null) {
                // Parcels come from a shared pool. Recycling in finally returns this one even when
                // unmarshalling fails.
                parcel.recycle();
            }
        }

        return null;
    }

    private static void writeComponentCache(PluginInfo pluginInfo, PluginComponentInfo componentInfo) {
        // Only the main process writes the cache. Other processes reparse whenever the cache is
        // absent or stale.
        if (componentInfo == null || !AppUtils.isMainProcess(HostContext.application)) {
            return;
        }
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            parcel.setDataPosition(0);
            // The header order must match readComponentCache: format version 2, then SDK level,
            // then the parcelable.
            parcel.writeInt(2);
            parcel.writeInt(Build.VERSION.SDK_INT);
            parcel.writeParcelable(componentInfo, 0);

            File componentInfoFile = getComponentInfoFile(pluginInfo);
            BundleFileUtils.saveBytes(componentInfoFile, parcel.marshall());
        } catch (Throwable e) {
            String msg = "save component info error";
            logger.errorWithThrowable(msg, e);
            Monitor.reportPluginMessage(msg, pluginInfo);
            Monitor.reportThrowable(msg, e);
        } finally {
            if (parcel != null) {
                parcel.recycle();
            }
        }
    }

    private static PluginComponentInfo parseComponentInfo(PluginInfo pluginInfo) {
        long startTime = System.currentTimeMillis();
        PackageManager packageManager = HostContext.application.getPackageManager();
        PluginComponentInfo componentInfo = new PluginComponentInfo();
        File file = new File(pluginInfo.filePath);
        // Set first so that both parse paths below keep it.
        componentInfo.versionName = AppUtils.getFileMd5(file);
        BundlePackageParser parser = BundlePackageParser.create(pluginInfo.packageName, file);
        // Returning null here makes loadPlugin report that the component info could not be loaded.
        if (parser == null) {
            return null;
        }

        if (parser.parseManifest()) {
            fillFromParsedPackage(packageManager, pluginInfo, parser, componentInfo);
        } else {
            // fallback to package info
            fillFromPackageInfo(packageManager, pluginInfo, parser, componentInfo);
        }

        logger.debug("[" + pluginInfo.packageName + "]parse package info spent time:" + (System.currentTimeMillis() - startTime));
        return componentInfo;
    }

    private static void fillFromParsedPackage(PackageManager packageManager, PluginInfo pluginInfo, BundlePackageParser parser, PluginComponentInfo componentInfo) {
        String packageName = pluginInfo.packageName;
        componentInfo.packageName = parser.componentInfo.packageName;
        // For the host, ApplicationInfo comes from the installed package with metadata rather than
        // from the archive parse. If that lookup fails it stays null, which later makes isComplete
        // reject the cached copy.
        if (packageName.equals(HostContext.application.getPackageName())) {//bundle ==host
            try {
                componentInfo.applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                Monitor.reportMessage("can't parse host package");
            }
        } else {
            componentInfo.applicationInfo = parser.componentInfo.applicationInfo;
        }
        componentInfo.activities = parser.componentInfo.activities;
        componentInfo.receivers = parser.componentInfo.receivers;
        componentInfo.services = parser.componentInfo.services;
        componentInfo.providers = parser.componentInfo.providers;
        componentInfo.receiverFilters = parser.componentInfo.receiverFilters;
        componentInfo.activityFilters = parser.componentInfo.activityFilters;

        // values already set on the plugin info take precedence over the parsed ones
        if (pluginInfo.dependentBundles != null && pluginInfo.dependentBundles.size() > 0) {
            componentInfo.dependencies = pluginInfo.dependentBundles;
        }
        if (pluginInfo.localServices != null && pluginInfo.localServices.size() > 0) {
            componentInfo.localServices = pluginInfo.localServices;
        }
        if (pluginInfo.bridgeServices != null && pluginInfo.bridgeServices.size() > 0) {
            componentInfo.publicServices = pluginInfo.bridgeServices;
        }
        // pluginInfo values win above only when non-empty, and anything still empty is taken from
        // the parser. For example, an empty pluginInfo.localServices alongside two parsed services
        // yields the two parsed ones.
        if (componentInfo.dependencies == null || componentInfo.dependencies.size() == 0) {
            componentInfo.dependencies = parser.componentInfo.dependencies;
        }
        if (componentInfo.localServices == null || componentInfo.localServices.size() == 0) {
            componentInfo.localServices = parser.componentInfo.localServices;
        }
        if (componentInfo.publicServices == null || componentInfo.publicServices.size() == 0) {
            componentInfo.publicServices = parser.componentInfo.publicServices;
        }
    }

    private static void fillFromPackageInfo(PackageManager packageManager, PluginInfo pluginInfo, BundlePackageParser parser, PluginComponentInfo componentInfo) {
        PackageInfo packageInfo = null;
        if (pluginInfo.packageName.equals(HostContext.application.getPackageName())) {//如果是宿主的包直接获取宿主的包信息
            try {
                packageInfo = packageManager.getPackageInfo(pluginInfo.packageName, PackageManager.GET_ACTIVITIES |
                        PackageManager.GET_RECEIVERS |
                        PackageManager.GET_INTENT_FILTERS |
                        PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                Monitor.reportMessage("can't parse host package");
            }
        } else {
            // Other bundles are read straight from their archive file, which does not need to be
            // installed.
            packageInfo = packageManager.getPackageArchiveInfo(pluginInfo.filePath, PackageManager.GET_ACTIVITIES |
                    PackageManager.GET_RECEIVERS |
                    PackageManager.GET_INTENT_FILTERS |
                    PackageManager.GET_META_DATA);
        }


        // With no PackageInfo, componentInfo keeps only the MD5 and is still returned and cached.
        // A later cache read rejects it because packageName is empty.
        if (packageInfo == null) {
            Monitor.reportPlugin(pluginInfo);
            String msg = "can't create PackageInfo from archive:[" + pluginInfo.filePath + "]";
            Monitor.reportFatal(msg);
            logger.error(msg);
            return;
        }
        componentInfo.applicationInfo = packageInfo.applicationInfo;
        // Same crossed pairing as the parsed path: the packageName field carries the version name.
        componentInfo.packageName = packageInfo.versionName;
        componentInfo.activities = packageInfo.activities;
        componentInfo.receivers = packageInfo.receivers;
        componentInfo.services = packageInfo.services;
        componentInfo.providers = packageInfo.providers;

        // values already set on the plugin info take precedence over the parsed ones
        if (pluginInfo.dependentBundles != null && pluginInfo.dependentBundles.size() > 0) {
            componentInfo.dependencies = pluginInfo.dependentBundles;
        }
        if (pluginInfo.localServices != null && pluginInfo.localServices.size() > 0) {
            componentInfo.localServices = pluginInfo.localServices;
        }
        if (pluginInfo.bridgeServices != null && pluginInfo.bridgeServices.size() > 0) {
            componentInfo.publicServices = pluginInfo.bridgeServices;
        }

        // Intent filters and the parser fallbacks for dependencies and services are applied only
        // when the partial parse succeeds. Otherwise they stay as set above, possibly null.
        if (parser.parsePartialManifest()) {
            componentInfo.receiverFilters = parser.componentInfo.receiverFilters;
            componentInfo.activityFilters = parser.componentInfo.activityFilters;

            if (componentInfo.dependencies == null || componentInfo.dependencies.size() == 0) {
                componentInfo.dependencies = parser.componentInfo.dependencies;
            }
            if (componentInfo.localServices == null || componentInfo.localServices.size() == 0) {
                componentInfo.localServices = parser.componentInfo.localServices;
            }
            if (componentInfo.publicServices == null || componentInfo.publicServices.size() == 0) {
                componentInfo.publicServices = parser.componentInfo.publicServices;
            }
        }
    }

    /**
     * Arrays may be null but must not hold null elements. packageName must be non-empty and
     * applicationInfo present.
     */
    private static boolean isComplete(PluginComponentInfo componentInfo) {
        return allNonNull(componentInfo.activities)
                && allNonNull(componentInfo.services)
                && allNonNull(componentInfo.providers)
                && allNonNull(componentInfo.receivers)
                && !TextUtils.isEmpty(componentInfo.packageName)
                &&  componentInfo.applicationInfo != null;
    }

    /**
     * A null array passes and only null elements fail, so {a, null} returns false.
     */
    private static <T> boolean allNonNull(T[] array) {
        if (array == null) {
            return true;
        }
        for (T value : array) {
            if (value == null) {
                return false;
            }
        }
        return true;
    }

    private static File getComponentInfoFile(PluginInfo pluginInfo) {
        return new File(BundleManager.getBundleDir(HostContext.application, pluginInfo) + File.separator + "component_info");
    }

    private static String resolveComponentName(String packageName, String name) {
        // Example: package "p.q" with ".Main" gives "p.q.Main", while "x.y.Main" is returned as
        // is.
        return name.startsWith(".") ? (packageName + name) : name;
    }

}
