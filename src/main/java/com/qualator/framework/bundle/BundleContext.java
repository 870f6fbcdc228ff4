/*
 * Supplies the Context a plugin runs under: it wraps a base context and routes resources, assets,
 * theme and the layout inflater through a PluginResourceHolder created for the plugin's package
 * name, while reporting the host's package name. Until BundleManager reports the bundle ready,
 * resources and assets come from the base context instead. The asset path list puts the plugin
 * archive first, then the archives of dependencies that carry resources, then the host APK.
 * Dependencies that are unknown, have no resources, have no file path or have no file on disk are
 * logged and left out.
 */
package com.qualator.framework.bundle;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.install.HostContext;
import com.qualator.framework.monitor.Monitor;
import com.qualator.framework.runtime.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Export
public final class BundleContext extends ContextThemeWrapper {
    private static final Logger log = Logger.getDefault();

    private PluginInfo pluginInfo;

    /**
     * Created once per context and bound to this context; every resource, asset, theme and
     * inflater request goes through it.
     */
    private PluginResourceHolder resourceManager;

    public BundleContext(Context context, PluginInfo pluginInfo) {
        super(context, 0);
        this.pluginInfo = pluginInfo;
        resourceManager = new PluginResourceHolder(this, this.pluginInfo.packageName);
    }

    @Override
    public Object getSystemService(String name) {
        // Layout inflater requests are answered by the holder and never reach the base context.
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            return resourceManager.getInflater();
        }
        Object service = super.getSystemService(name);
        // Every other service is looked up on the base context first, and the holder gets the
        // result to use or replace.
        return resourceManager.resolveSystemService(name, service);
    }

    @Override
    public Resources getResources() {
        // The fallback logs a stack trace so the caller that asked too early can be found.
        if (!isBundleInstalled()) {
            log.error("[" + pluginInfo.packageName + "]-" +
                    "The bundle is not installed, " +
                    "to return to the original resources");
            com.qualator.framework.runtime.AppUtils.logStackTrace();
            return super.getResources();
        }
        return resourceManager.obtainResources(super.getResources());
    }

    @Override
    public AssetManager getAssets() {
        if (!isBundleInstalled()) {
            return super.getAssets();
        }
        // The path array is rebuilt on every call; the holder receives it together with the base
        // assets.
        return resourceManager.obtainAssets(super.getAssets(), getAssetPaths());
    }

    @Override
    public Resources.Theme getTheme() {
        // obtainTheme runs only while the holder has no theme yet, and it is given the base theme
        // to start from.
        return resourceManager.getTheme() == null ? resourceManager.obtainTheme(super.getTheme())
                : resourceManager.getTheme();
    }

    @Override
    public String getPackageName() {
        // Always the host application's package name, not the plugin's.
        return HostContext.application.getPackageName();
    }

    /**
     * 返回本插件、依赖插件及宿主的资源路径数组，对于依赖的插件只返回有资源的插件
     */
    private String[] getAssetPaths() {
        List<String> paths = new ArrayList<String>();
        paths.add(pluginInfo.filePath);
        // 依赖列表
        List<PluginInfo.DependentInfo> dependentBundles = pluginInfo.dependentBundles;
        if (dependentBundles != null && dependentBundles.size() > 0) {
            BundleManager manager = BundleManager.getInstance(HostContext.application);
            for (int i = 0; i < dependentBundles.size(); i++) {
                // A dependency the manager does not know is logged and skipped, and the remaining
                // paths are still returned.
                PluginBundle dependent = manager.getBundle(dependentBundles.get(i).name);
                if (dependent == null) {
                    log.error("Resource dependent plug-ins are not loaded, packageName:" +
                            dependentBundles.get(i).name);
                } else if (!dependent.pluginInfo.hasResource) {
                    log.debug("[" + pluginInfo.packageName + "]-There is no resource for dependent:" +
                            dependent.pluginInfo.packageName);
                } else {
                    // ensureClassLoader runs before the file path checks, so those checks see the
                    // dependent bundle after its loader setup.
                    dependent.ensureClassLoader();
                    if (TextUtils.isEmpty(dependent.pluginInfo.filePath)) {
                        log.error("Dependent plug-ins archive file path is null");
                    } else if (!new File(dependent.pluginInfo.filePath).exists()) {
                        Monitor.reportMessage("Dependent bundle are not loaded-BundleContext");
                        log.error("[" + pluginInfo.packageName + "]-Dependent plug-ins are not loaded, packageName:" +
                                dependent.pluginInfo.filePath);
                    } else {
                        paths.add(dependent.pluginInfo.filePath);
                        log.debug("[" + pluginInfo.packageName + "]-add dependent asset path, path:" +
                                dependent.pluginInfo.filePath);
                    }
                }
            }
        } else {
            log.debug("[" + pluginInfo.packageName + "]-There is no dependent, bundle:" + pluginInfo.packageName);
        }
        // The host APK always comes last, after the plugin and its dependencies.
        paths.add(HostContext.application.getApplicationInfo().sourceDir);
        String[] array = new String[paths.size()];
        paths.toArray(array);
        return array;
    }

    private boolean isBundleInstalled() {
        PluginBundle bundle = BundleManager.getInstance(getBaseContext()).getBundle(pluginInfo.packageName);
        // A bundle the manager does not know counts as installed, so plugin resources are still
        // used.
        return bundle == null ? true : bundle.isReady();
    }
}
