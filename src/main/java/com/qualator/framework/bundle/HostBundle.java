/*
 * Represents the host app itself as a bundle, built once from the host Context and parsed like any
 * plugin so that its components and services are known. Its class requests go through the dispatch
 * loader once that exists, and through the bundle's own loader before then.
 */
package com.qualator.framework.bundle;

import android.content.Context;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.install.HostContext;
import com.qualator.framework.service.LocalServiceRegistry;
import com.qualator.framework.runtime.AppUtils;

/**
 * 宿主Bundle
 *
 */
@Export
public class HostBundle extends BaseBundle {

    private static HostBundle instance;

    private HostBundle(PluginInfo pluginInfo) {
        super(pluginInfo);
        // register the service with host
        LocalServiceRegistry.registerPlugin(this.pluginInfo);
    }

    public static synchronized HostBundle getInstance(Context hostContext) {
        if (instance == null) {
            PluginInfo pluginInfo = createPluginInfo(hostContext);
            instance = new HostBundle(pluginInfo);
        }
        return instance;
    }

    /**
     * 实现类加载器的分发
     */
    @Override
    public Class<?> loadBundleClass(String cn) throws ClassNotFoundException {
        DispatchClassLoader delegateClassLoader = DispatchClassLoader.getInstance();
        if (delegateClassLoader == null) {
            ClassLoader myClassLoader = getBundleClassLoader();
            return myClassLoader.loadClass(cn);
        } else {
            return delegateClassLoader.loadClass(cn);
        }
    }

    /**
     * Describes the host from its Context with load priority 0. PluginParser.loadPlugin then fills
     * in components, services and dependencies from the installed archive.
     */
    private static PluginInfo createPluginInfo(Context hostContext) {
        PluginInfo pluginInfo = new PluginInfo();
        pluginInfo.packageName = hostContext.getPackageName();
        pluginInfo.versionName = AppUtils.getVersionName(hostContext);
        pluginInfo.filePath = hostContext.getApplicationInfo().sourceDir;
        pluginInfo.applicationInfo = hostContext.getApplicationInfo();
        pluginInfo.loadPriority = 0;

        PluginParser.loadPlugin(pluginInfo);

        return pluginInfo;
    }

    public void launchApplication() {
        // Goes through the singleton, which is this same object: the constructor is private and
        // only getInstance calls it.
        getInstance(HostContext.application).scheduleApplicationInit();

    }

}
