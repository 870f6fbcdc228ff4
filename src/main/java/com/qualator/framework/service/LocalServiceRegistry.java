/*
 * Process-wide directory that maps service names to holders, which create plugin services on
 * demand. Plugins register their local and bridge service descriptions under their package name.
 * Lookups resolve a name to its holder and ask it for an instance. Unregistering drops every
 * holder belonging to a plugin. The static concurrent map is the only shared state, so every
 * method acts on one registry.
 */
package com.qualator.framework.service;

import android.content.Context;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.bundle.BundleManager;
import com.qualator.framework.bundle.PluginInfo;
import com.qualator.framework.monitor.Monitor;
import com.qualator.framework.runtime.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Export
public class LocalServiceRegistry {
    private static final Logger log = Logger.getDefault();
    private static final Map<String, LocalServiceHolder> services = new ConcurrentHashMap<String, LocalServiceHolder>();

    /**
     * On a miss, the lookup blocks until the bundle manager has loaded all bundles, then looks
     * once more. An unknown name returns null without any report. A notice is sent only when the
     * name is registered but its holder yields no instance.
     */
    public static ILocalService getLocalService(Context context, String name) {
        LocalServiceHolder holder = services.get(name);
        if (holder == null) {
            BundleManager.getInstance(context).waitAllBundleLoaded();
            holder = services.get(name);
        }

        ILocalService service = null;
        if (holder != null) {
            service = holder.getService(context);
        }

        if (service == null && holder != null) {
            Monitor.reportNotice("can't get service[" + name + "]");
        }

        return service;
    }

    public static void registerPlugin(PluginInfo pluginInfo) {
        if (pluginInfo == null) {
            return;
        }
        // If both lists are absent, the method returns early; an empty list simply contributes no
        // entries.
        if (pluginInfo.localServices == null && pluginInfo.bridgeServices == null) {
            return;
        }

        List<PluginInfo.LocalServiceInfo> tmpServices = new ArrayList<PluginInfo.LocalServiceInfo>();
        if (pluginInfo.localServices != null && pluginInfo.localServices.size() > 0) {
            log.debug("register local service for " + pluginInfo.packageName + "[" + pluginInfo.localServices.toString() + "]");
            tmpServices.addAll(pluginInfo.localServices);
        }
        if (pluginInfo.bridgeServices != null && pluginInfo.bridgeServices.size() > 0) {
            log.debug("register jsbridge service for " + pluginInfo.packageName + "[" + pluginInfo.bridgeServices.toString() + "]");
            tmpServices.addAll(pluginInfo.bridgeServices);
        }

        // Local and bridge services share one name space, and each is registered under the
        // plugin's package name.
        for (PluginInfo.LocalServiceInfo serviceInfo : tmpServices) {
            registerService(pluginInfo.packageName, serviceInfo);
        }
    }

    public static void registerService(String pluginName, PluginInfo.LocalServiceInfo serviceInfo) {
        // The first registration of a name wins. A later one with the same name, from any plugin,
        // is logged, reported and dropped.
        if (services.containsKey(serviceInfo.name)) {
            log.error("service repeat, serviceName:" + serviceInfo.name);
            Monitor.reportNotice("service repeat, serviceName:" + serviceInfo.name);
            return;
        }

        services.put(serviceInfo.name, new LocalServiceHolder(pluginName, serviceInfo));
        log.info("register service, service: " + serviceInfo.name);
    }

    public static void unregisterService(String pluginName) {
        // The concurrent map's iterator supports remove, so one pass drops every holder whose
        // plugin name matches.
        Iterator<Map.Entry<String, LocalServiceHolder>> iterator = services.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LocalServiceHolder> entry = iterator.next();
            if (pluginName.equals(entry.getValue().getPluginName())) {
                iterator.remove();
                log.info("unregister service, service: " + entry.getValue().getServiceName());
            }
        }
    }
}
