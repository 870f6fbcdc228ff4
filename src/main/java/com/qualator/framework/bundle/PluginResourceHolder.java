/*
 * Lazily creates and caches, per plugin context, the LayoutInflater, theme, Resources and
 * AssetManager that the plugin's wrapper context hands out. When its own value cannot be built, it
 * falls back to the one supplied by the caller. Every lazy value except the AssetManager is built
 * under its own lock with a second null check, so concurrent first calls build it once. A
 * thread-local flag stops Resources from being built while the same thread is building the
 * AssetManager.
 */
package com.qualator.framework.bundle;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.qualator.framework.hack.ResourceHacks;
import com.qualator.framework.monitor.Monitor;
import com.qualator.framework.service.LocalServiceRegistry;

/**
 * @desc 插件资源持有者
 */
class PluginResourceHolder {
    private final Object resourcesLock = new Object();
    private final Object inflaterLock = new Object();
    private final Object themeLock = new Object();
    private Resources resources;
    private AssetManager assets;
    private Resources.Theme theme;
    private LayoutInflater inflater;
    private ContextThemeWrapper context;
    private String packageName;

    /**
     * Set to true per thread while this thread is building the AssetManager, and reset afterwards.
     * While it is true, obtainResources and obtainAssets return the values passed in instead of
     * building their own.
     */
    private ThreadLocal<Boolean> reentryGuard = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return initialFlag();
        }

        protected Boolean initialFlag() {
            return false;
        }
    };

    public PluginResourceHolder(ContextThemeWrapper context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    public Object getInflater() {
        if (inflater == null) {
            synchronized (inflaterLock) {
                if (inflater == null) {
                    Context base = context.getBaseContext();
                    // Cloning binds the inflater to the plugin wrapper, so inflated views receive
                    // that context rather than the base one.
                    inflater = LayoutInflater.from(base).cloneInContext(context);
                }
            }
        }
        return inflater;
    }

    /**
     * 系统服务为空时从本地服务注册表获取
     * @param name 服务名
     * @param service 系统返回的服务
     */
    public Object resolveSystemService(String name, Object service) {
        return service == null ? LocalServiceRegistry.getLocalService(context, name) : service;
    }

    /**
     * Null until obtainTheme has run once.
     */
    public Resources.Theme getTheme() {
        return theme;
    }

    public Resources.Theme obtainTheme(Resources.Theme theme) {
        if (this.theme == null) {
            synchronized (themeLock) {
                if (this.theme == null) {
                    // Built from the plugin context's Resources and initialized from the first
                    // theme passed in. Later arguments are ignored once a theme exists.
                    this.theme = context.getResources().newTheme();
                    this.theme.setTo(theme);
                }
            }
        }
        return this.theme;
    }

    public Resources obtainResources(Resources resources) {
        if (this.resources == null) {
            synchronized (resourcesLock) {
                // skip while this thread is creating the AssetManager
                if (this.resources == null && !reentryGuard.get()) {
                    // Stays null if creation is skipped or returns null. The caller's resources
                    // are then returned, and a later call tries again.
                    this.resources = ResourceHacks.createResources(context.getAssets());
                }
            }
        }
        Resources current = this.resources;
        return current != null ? current : resources;
    }

    public void resetResources() {
        // The next obtainResources call builds a fresh Resources object.
        this.resources = null;
    }

    public AssetManager obtainAssets(AssetManager assetManager, String[] libs) {
        // mark this thread so the AssetManager is created only once and never re-entered
        if (this.assets == null && !reentryGuard.get()) {
            reentryGuard.set(true);
            try {
                // If this returns null, assets stays null and the passed manager is returned, so
                // the next call tries again.
                this.assets = createAssetManager(libs);
            } finally {
                reentryGuard.set(false);
            }
        }
        AssetManager current = this.assets;
        return current != null ? current : assetManager;
    }

    private AssetManager createAssetManager(String[] libs) {
        AssetManager assets = ResourceHacks.newAssetManager();
        if (assets != null) {
            addAssetPaths(assets, libs);
            // Runs only when an AssetManager was created, after the plugin's own paths have been
            // added.
            ResourceHacks.addChromeResourcePath(assets);
        }
        return assets;
    }

    private void addAssetPaths(AssetManager am, String[] libs) {
        int[] cookies = ResourceHacks.addAssetPaths(am, libs);
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                // cookies[i] pairs with libs[i], and AssetManager uses cookie 0 for a path it
                // could not add. Each failure is logged and reported without stopping the
                // remaining paths.
                if (cookies[i] == 0) {
                    BaseBundle.log.error("Cannot add resource path:" + libs[i]);
                    Monitor.reportInfo("Cannot add resource path");
                    Monitor.reportFatal("Cannot add resource path");
                } else {
                    BaseBundle.log.debug("[" + packageName + "]-add asset path success, path:" + libs[i]);
                }
            }
        }
    }

}
