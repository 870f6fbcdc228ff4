/*
 * Lazily builds one plugin service by loading its class from the plugin's installed bundle and
 * instantiating it through reflection. The registry creates one holder per service name, holding
 * the plugin name and the service description. getService decides whether to reuse the instance.
 * createService finds the bundle and uses hasContextConstructor to pick a constructor.
 */
package com.qualator.framework.service;

import android.content.Context;

import com.qualator.framework.bundle.PluginBundle;
import com.qualator.framework.bundle.PluginInfo;
import com.qualator.framework.install.InstallManager;
import com.qualator.framework.monitor.Monitor;
import com.qualator.framework.runtime.Logger;

import java.lang.reflect.Constructor;

class LocalServiceHolder {
    private static final Logger log = Logger.getDefault();

    private ILocalService service;
    private String pluginName;
    private PluginInfo.LocalServiceInfo serviceInfo;

    public LocalServiceHolder(String pluginName, PluginInfo.LocalServiceInfo serviceInfo) {
        this.pluginName = pluginName;
        this.serviceInfo = serviceInfo;
    }

    /**
     * Synchronized, so concurrent callers cannot race on creating or replacing the field. When
     * saveEnabled is false, every call builds a fresh instance. When it is true, a null result is
     * not kept, so the next call tries again.
     */
    public synchronized ILocalService getService(Context context) {
        // a cached instance is reused only when the service info allows it
        if (!serviceInfo.saveEnabled || service == null) {
            service = createService(context);
        }
        return service;
    }

    private ILocalService createService(Context context) {
        // A plugin name with no installed bundle yields null without logging or reporting.
        PluginBundle bundle = InstallManager.getInstance().getBundle(pluginName);
        if (bundle == null) {
            return null;
        }

        long start = System.currentTimeMillis();
        ILocalService service = null;
        try {
            Class<?> clazz = bundle.loadClass(serviceInfo.className);
            Object obj = null;
            // A public constructor taking only a Context is preferred; otherwise the no-arg
            // constructor is used. Any failure is caught, logged and reported, and leaves the
            // result null; this includes a class that is not an ILocalService.
            if (hasContextConstructor(clazz)) {
                obj = clazz.getConstructor(Context.class).newInstance(context);
            }
            if (obj == null) {
                obj = clazz.newInstance();
            }
            service = (ILocalService) obj;
        } catch (Exception e) {
            log.errorWithThrowable("can't create service:" + serviceInfo.name, e);
            Monitor.reportNotice("can't create service[" + serviceInfo.name + "], error:" + e.getMessage());
            Monitor.reportThrowable("can't create service[" + serviceInfo.name + "]", e);
        }
        if (service != null) {
            log.debug("create service success, service:" + serviceInfo.name);
        }

        long duration = System.currentTimeMillis() - start;
        log.debug("create service [" + serviceInfo.name + "] spent time:" + duration);

        return service;
    }

    private static boolean hasContextConstructor(Class<?> clazz) {
        Constructor<?>[] constructors = clazz.getConstructors();
        for (int i = 0; i < constructors.length; i++) {
            Class<?>[] paramClasses = constructors[i].getParameterTypes();
            if (paramClasses != null
                    && paramClasses.length == 1
                    && paramClasses[0].getName().equals(Context.class.getName())) {
                return true;
            }
        }
        return false;
    }

    public String getServiceName() {
        if (serviceInfo == null) {
            return "";
        }
        return serviceInfo.name;
    }

    public String getPluginName() {
        return pluginName;
    }
}
