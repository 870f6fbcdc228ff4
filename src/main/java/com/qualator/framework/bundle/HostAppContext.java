/*
 * Context wrapper for the host app that serves resources, assets, theme and layout inflater built
 * from the host APK plus installed plugin archives, and routes activity starts through
 * BundleRouter. As a lifecycle listener it learns the plugin infos from
 * onCollectAllInstalledBundleInfo, and in onAllBundleInstalled it swaps in the created bundles'
 * infos and resets resources when their file paths differ. Until some plugin info is known,
 * resource and asset lookups fall back to the plain host ones. Building the merged objects is
 * delegated to PluginResourceHolder.
 */
package com.qualator.framework.bundle;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.qualator.framework.install.HostContext;
import com.qualator.framework.monitor.Monitor;
import com.qualator.framework.runtime.AppUtils;
import com.qualator.framework.runtime.Logger;
import com.qualator.framework.tinker.TinkerHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 宿主的Context包装，合并宿主和已安装插件的资源
 */
class HostAppContext extends ContextThemeWrapper implements BundleManager.BundleLifecycleCallback {
    private static final Logger logger = Logger.getDefault();
    /**
     * Null or empty means no plugin is known yet, and host resources and assets are returned.
     */
    private Collection<PluginInfo> mPluginInfos; //所有插件的信息

    private PluginResourceHolder mPresenter = new PluginResourceHolder(HostAppContext.this, getClass().getSimpleName());

    public HostAppContext(Context base) {
        super(base, 0);
    }

    @Override
    public void startActivity(Intent intent) {
        // BundleRouter may rewrite the intent; the start always goes through super afterwards with
        // the same, possibly altered, Intent object.
        if (BundleRouter.shouldHandleIntent(this, intent)) {
            BundleRouter.redirectIntent(this, intent);
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (BundleRouter.shouldHandleIntent(this, intent)) {
            BundleRouter.redirectIntent(this, intent);
        }
        super.startActivity(intent, options);
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            // The inflater always comes from the holder, even before any plugin is known; other
            // services are passed to the holder together with the base service for it to return or
            // wrap.
            return mPresenter.getInflater();
        }
        return mPresenter.resolveSystemService(name, super.getSystemService(name));
    }

    @Override
    public Resources getResources() {
        // Without known plugins this logs an error with a stack trace on every call, then returns
        // the base resources.
        if (!shouldReplaceHostAppResources()) {
            logger.error("The bundle is not installed, to return to the original resources");
            AppUtils.logStackTrace();
            return getSuperResources();
        } else {
            return mPresenter.obtainResources(getSuperResources());
        }
    }

    @Override
    public AssetManager getAssets() {
        if (!shouldReplaceHostAppResources()) {
            Log.w("getAssets", "shouldReplaceHostAppResources");
            return getSuperAssets();
        } else {
            return mPresenter.obtainAssets(getSuperAssets(), buildAssetPath());
        }
    }

    /**
     * 返回宿主及所有插件的apk path
     */
    private String[] buildAssetPath() {
        // Order matters: plugin archives that have resources first, then the tinker patch file if
        // it exists, then the host APK last. Example: plugin a with resources, plugin b without
        // and an existing patch give [a path, patch path, host sourceDir].
        List<String> result = new ArrayList<String>();
        if (mPluginInfos != null && mPluginInfos.size() > 0) {
            for (PluginInfo info : mPluginInfos) {
                if (!info.hasResource) {
                    logger.debug("[HostAppContext]-There is no resource for dependent:" + info.packageName);
                    continue;
                }
                result.add(info.filePath);
            }
        } else {
            logger.error("There is no installed bundle when create asset manager,it's impossible");
            Monitor.reportFatal("There is no installed bundle when create asset manager,it's impossible");
        }

        //tinker patch.apk
        File patchFile = TinkerHelper.getPatchFile(HostContext.application);
        if (patchFile != null && patchFile.exists()) {
            result.add(patchFile.getAbsolutePath());
            logger.info("hook resource success");
        }

        //主Apk，添加到结尾
        result.add(HostContext.application.getApplicationInfo().sourceDir);
        String[] retval = new String[result.size()];
        result.toArray(retval);
        return retval;
    }

    @Override
    public Resources.Theme getTheme() {
        // Builds the theme from the base theme only while the holder has none; later calls reuse
        // the holder's theme.
        return mPresenter.getTheme() == null ? mPresenter.obtainTheme(super.getTheme()) : mPresenter.getTheme();
    }

    private boolean shouldReplaceHostAppResources() {
        if (mPluginInfos != null && mPluginInfos.size() > 0) { //看当前是否有已经安装的bundle
            return true;
        }

        return false;
    }

    @Override
    public void onBundleInstalled(PluginBundle bundle) {
        logger.debug("onBundleInstalled:" + bundle.toString());
    }

    @Override
    public void onBundleInstallFail(PluginInfo bundle, String errorMsg) {
        logger.debug("onBundleInstallFail:[" + bundle.packageName + "]-" + errorMsg);
    }

    @Override
    public void onBundleUnInstalled(PluginBundle bundle) {
        logger.debug("onBundleUnInstalled:" + bundle.toString());
    }

    @Override
    public void onAllBundleInstalled(Collection<PluginBundle> bundle) {
        Collection<PluginInfo> newPathPlugins = new HashSet<PluginInfo>();
        if (bundle != null && bundle.size() > 0) {
            for (PluginBundle pby : bundle) {
                newPathPlugins.add(pby.pluginInfo);
            }
        }

        // Only sets of file paths are compared, so a different order or changed fields of the same
        // archives leave resources alone; on a change the holder is reset and the created bundles'
        // infos replace the collected ones, dropping infos whose bundle was not created.
        if (!collectBundleArchivePath(mPluginInfos).equals(collectBundleArchivePath(newPathPlugins))) {
            mPresenter.resetResources();
            //如果当前的路径和安装插件路径不一致，清空资源，重新创建
            mPluginInfos = newPathPlugins;
            logger.error("Installed path to change, recreate resource，info:[" + Build.BRAND + "-" + Build.MODEL + "]");
            Monitor.reportMessage("Installed path to change, recreate resource, info:["
                    + Build.BRAND + "-" + Build.MODEL + "]");
        } else {
            logger.debug("Installed path does not change");
        }
        logger.debug("onAllBundleInstalled:" + String.valueOf(bundle));
    }

    @Override
    public void onCollectAllInstalledBundleInfo(Collection<PluginInfo> infos) {
        // Collected infos include ones whose bundle creation failed; they count toward asset paths
        // until onAllBundleInstalled replaces them.
        this.mPluginInfos = infos;
        logger.debug("onCollectAllInstalledBundleInfo:" + infos.toString());
    }

    private Set<String> collectBundleArchivePath(Collection<PluginInfo> pluginBundles) {
        Set<String> pathSet = new HashSet<String>();
        // A null or empty collection yields an empty set, so two empty states compare as equal.
        if (pluginBundles != null && pluginBundles.size() > 0) {
            for (PluginInfo pluginBundle : pluginBundles) {
                pathSet.add(pluginBundle.filePath);
            }
        }
        return pathSet;
    }

    private Resources getSuperResources() {
        Resources sup = super.getResources();
        // If the base returns null, resources are loaded for this app's ApplicationInfo; null is
        // still returned if that lookup fails.
        if (sup == null) {
            PackageManager pm = getPackageManager();
            try {
                sup = pm.getResourcesForApplication(getApplicationInfo());
            } catch (PackageManager.NameNotFoundException e) {
                sup = null;
                logger.error("super.getResources NPE: PackageManager get Resources from Application Exception");
                Monitor.reportFatal("super.getResources NPE: PackageManager get Resources from Application Exception");
            }
        }
        return sup;
    }

    private AssetManager getSuperAssets() {
        AssetManager assets = null;
        try {
            // The inner catch covers exceptions and the outer Throwable catch covers errors as
            // well; either way assets stays null and the fallback below is used.
            try {
                assets = super.getAssets();
            } catch (Exception e) {
                logger.error("super.getAssets NPE: super.getAssets() exception : " + e.getMessage());
                Monitor.reportFatal("super.getAssets NPE: super.getAssets() exception : " + e.getMessage());
            }
        } catch (Throwable t) {
            // fall back to the assets of the super resources below
        }
        // Falls back to the assets of getSuperResources; stays null only if those resources are
        // null too.
        if (assets == null) {
            Resources superResources = getSuperResources();
            if (superResources != null) {
                assets = superResources.getAssets();
            }
        }
        return assets;

    }
}
