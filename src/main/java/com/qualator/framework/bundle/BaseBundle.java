/*
 * Models a loaded bundle around its PluginInfo. getBundle maps an object, class or class loader to
 * its bundle, falling back to the host bundle for anything not loaded by a BundleClassLoader.
 * Every public class-loading method funnels into loadClass2 and the loader returned by
 * getClassLoader. The bundle's Application is created lazily and cached, and
 * scheduleApplicationInit starts it inline for the host and on a background task for other
 * bundles. applicationReady turns true when that attempt ends, whether or not it succeeded, and
 * bundles compare and order by their PluginInfo.
 */
package com.qualator.framework.bundle;

import android.app.Application;
import android.text.TextUtils;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.init.IPluginInit;
import com.qualator.framework.init.InitTask;
import com.qualator.framework.init.InitTaskDispatcher;
import com.qualator.framework.install.HostContext;
import com.qualator.framework.monitor.Monitor;
import com.qualator.framework.runtime.AppUtils;
import com.qualator.framework.runtime.Logger;
import com.qualator.framework.runtime.TaskExecutor.LoggedTask;

@Export
public abstract class BaseBundle implements Comparable {
    protected static final Logger log = Logger.getDefault();
    private   Object              applicationLock = new Object();
    public PluginInfo             pluginInfo;
    private volatile Application application;
    /**
     * Means the launch attempt is over, not that it succeeded; it is set in launchApplication's
     * finally block.
     */
    private volatile boolean     applicationReady;

    public BaseBundle(PluginInfo info) {
        this.pluginInfo = info;
    }

    /**
     * False for a null or empty name or a missing pluginInfo; otherwise the answer comes from
     * PluginInfo.hasComponent.
     */
    public boolean hasClass(String className) {
        if (!TextUtils.isEmpty(className) && pluginInfo != null) {
            return pluginInfo.hasComponent(className);
        }
        return false;
    }

    /**
     * A Class is checked through its own loader, because its getClass() would give
     * java.lang.Class; a null obj fails at getClass().
     */
    public static BaseBundle getBundle(Object obj) {
        ClassLoader classLoader = null;
        if (obj instanceof Class<?>) {
            classLoader = ((Class<?>) obj).getClassLoader();
        } else if (obj instanceof ClassLoader) {
            classLoader = (ClassLoader) obj;
        } else {
            classLoader = obj.getClass().getClassLoader();
        }
        if (classLoader instanceof BundleClassLoader) {
            return ((BundleClassLoader) classLoader).getBundle();
        } else {
            // Any other loader, including the system loader, maps to the host bundle.
            return HostBundle.getInstance(HostContext.application);
        }
    }

    /**
     * Uses the bundle's class loader. A null loader is reported as fatal
     * and raised as ClassNotFoundException, so callers handle a single failure type.
     */
    public Class<?> loadClass2(String className) throws ClassNotFoundException {
        ClassLoader classLoader = getClassLoader();
        if (classLoader == null) {
            String message = "class loader have not created";
            log.error(message);
            Monitor.reportFatal(message);
            throw new ClassNotFoundException(message);
        }
        return classLoader.loadClass(className);
    }

    /**
     * Defaults to whichever loader defined the concrete bundle subclass. getClassLoader,
     * getBundleClassLoader, loadClass and loadBundleClass all end here unless a subclass overrides
     * one of them.
     */
    public ClassLoader getClassLoader2() {
        return this.getClass().getClassLoader();
    }

    public ClassLoader getClassLoader() {
        return getClassLoader2();
    }

    public ClassLoader getBundleClassLoader() {
        return getClassLoader();
    }

    public Class<?> loadBundleClass(String className) throws ClassNotFoundException {
        return loadClass2(className);
    }

    public Class<?> loadClass(String className) throws ClassNotFoundException {
        return loadBundleClass(className);
    }

    /**
     * Asked by another bundle's loader with "#" and its package name appended to the class name.
     */
    public Class<?> loadClassFromBundle(String className) throws ClassNotFoundException {
        return loadClass2(className);
    }

    /**
     * Narrower than hasClass: matches only names that have activity info.
     */
    public boolean containsActivity(String className) {
        return pluginInfo.getActivityInfo(className) != null;
    }

    public boolean hasReceiver(String className) {
        return hasClass(className);
    }

    /**
     * Three cases: with no application class configured, the bundle is marked ready at once. The
     * host bundle launches on the caller's thread. Any other bundle launches on a background task
     * named after its package.
     */
    public void scheduleApplicationInit() {
        if (this.pluginInfo.applicationInfo == null || TextUtils.isEmpty(pluginInfo.applicationInfo.className)) {
            applicationReady = true;
            log.debug("Not config application, bundle:" + pluginInfo.packageName);
            return;
        }

        if (this instanceof HostBundle) {
            launchApplication();
            return;
        }

        // schedule thread to initialize it
        AppUtils.runAsync(new LoggedTask(new Runnable() {

            @Override
            public void run() {
                launchApplication();
            }
        }, "doScheduleInitTask[" + pluginInfo.packageName + "]"));
    }

    private void launchApplication() {
        try {
            Application epApp = getApplication();
            // Only applications implementing IPluginInit contribute init tasks, registered under
            // the package name for the application stage.
            if (epApp != null && epApp instanceof IPluginInit) {
                InitTaskDispatcher.register(pluginInfo.packageName, InitTask.TaskRuntime.application,
                        ((IPluginInit) epApp).getInitTaskList());
            }

        } catch (Throwable e) {
            String message = "launch bundle application [" + pluginInfo.packageName + "] error";
            log.errorWithThrowable(message, e);
            // 上报，统计
            Monitor.reportThrowable(message, e);
        } finally {
            // In finally so that waiters see the bundle as ready even when creation or
            // registration threw.
            applicationReady = true;
        }

    }

    /**
     * Double-checked lazy creation under applicationLock. The field is volatile and a null
     * result is not cached, so with no application configured, each call runs createApplication
     * again.
     */
    public Application getApplication() {
        if (application == null) {
            synchronized (applicationLock) {
                if (application == null) {
                    application = createApplication();
                }
            }
        }
        return application;
    }

    /**
     * Its only caller, getApplication, runs it under applicationLock.
     */
    Application createApplication() {
        if (this.pluginInfo.applicationInfo == null || TextUtils.isEmpty(pluginInfo.applicationInfo.className)) {
            log.debug("application is null, bundle:" + pluginInfo.packageName);
            return null;
        }
        // The host bundle reuses the running host application instead of instantiating a new one.
        if (this instanceof HostBundle) {
            return HostContext.application;
        }
        Application app = null;
        try {
            log.debug("load application class:" + pluginInfo.applicationInfo.className);
            Class<?> cls = loadClass2(pluginInfo.applicationInfo.className);
            // newInstance needs an accessible no-argument constructor; any failure here is
            // reported and leaves app null, which is then returned.
            app = (Application) cls.newInstance();
        } catch (Exception e) {
            String message = "can't make application-" + "Plugin";
            Monitor.reportMessage(message);
            Monitor.reportThrowable(message, e);
            log.errorWithThrowable("can't make application, bundle:" + pluginInfo.packageName + ",application:"
                    + pluginInfo.applicationInfo.className, e);
        }
        if (app != null) {
            try {
                // Bundle-aware applications receive their plugin info and onCreateWhenInit before
                // the standard onCreate.
                if (app instanceof BundleApplication) {
                    ((BundleApplication) app).setPluginInfo(pluginInfo);
                    ((BundleApplication) app).onCreateWhenInit();
                }
                // onCreate failures are caught separately, so the instance already built is still
                // returned and cached.
                try {
                    app.onCreate();
                } catch (Throwable e) {
                    String message = "An exception has occurred when call system application onCreate";
                    log.errorWithThrowable(message, e);
                    Monitor.reportThrowable(message, e);
                }
            } catch (Exception e) {
                log.errorWithThrowable("An exception has occurred when execute application onCreate", e);
                Monitor.reportThrowable("An exception has occurred when execute application onCreate", e);
            }
        }
        return app;
    }

    public boolean isApplicationReady() {
        return applicationReady;
    }

    @Override
    public boolean equals(Object bundle) {
        if (!(bundle instanceof BaseBundle)) {
            return false;
        }
        // Equality rests entirely on PluginInfo.equals.
        return pluginInfo.equals(((BaseBundle) bundle).pluginInfo);
    }

    public int comparePluginInfo(BaseBundle anotherBundle) {
        return pluginInfo.compareByPriority(anotherBundle.pluginInfo);
    }

    @Override
    public String toString() {
        if (pluginInfo == null) {
            return "there is no plugin information";
        }
        return pluginInfo.toString();
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException for any argument that is not a BaseBundle; the order follows
        // PluginInfo.compareByPriority.
        return comparePluginInfo((BaseBundle) o);
    }

}
