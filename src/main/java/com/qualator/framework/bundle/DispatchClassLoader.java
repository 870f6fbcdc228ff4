/*
 * Places a single class loader between the host's class loader and the host loader's original
 * parent, so lookups the host cannot satisfy are routed to plugin bundles. A lookup tries, in
 * order, the recent-miss set, an activity redirect, normal parent delegation, the host loader, and
 * finally the bundles indexed by package. A total miss is recorded so repeated requests fail fast.
 * init must run once with the host Context; until then getInstance returns null.
 */
package com.qualator.framework.bundle;

import android.content.Context;

import com.qualator.framework.hack.ResourceHacks;
import com.qualator.framework.install.HostContext;
import com.qualator.framework.monitor.Monitor;
import com.qualator.framework.runtime.AppUtils;
import com.qualator.framework.runtime.Logger;

import java.util.Map;
import java.util.Set;

public class DispatchClassLoader extends ClassLoader {

    private static DispatchClassLoader instance;
    private static ClassLoader parentLoader;
    private static ClassLoader hostLoader;
    private static final Logger logger = Logger.getDefault();

    /**
     * Read by DexPathUtils to choose the optimized-file extension. It is evaluated once, when this
     * class is initialized.
     */
    public static boolean lexEnabled = DexPathUtils.isLexSupported();

    private DispatchClassLoader(Context hostContext) {
        super();
        // The helpers that loadClass relies on are initialized before the host loader is linked to
        // this one.
        AppUtils.init();
        ResourceHacks.init();
        BundleRouter.initialize();
        BundlePackageIndex.init();

        logger.debug("init dispatch classloader");

        ClassLoader hostClassLoader = hostContext.getClassLoader();

        hostLoader = hostClassLoader;
        parentLoader = hostClassLoader.getParent();

        // This loader is given the host's original parent before the host loader is given this
        // loader. The host is therefore redirected only after this loader already has somewhere to
        // delegate.
        ResourceHacks.setParentClassLoader(this, parentLoader);
        ResourceHacks.setParentClassLoader(hostClassLoader, this);
    }

    public static DispatchClassLoader getInstance() {
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Later calls ignore
     * their Context.
     */
    public static synchronized void init(Context hostContext) {
        if (instance == null) {
            instance = new DispatchClassLoader(hostContext);
        }
    }

    public static ClassLoader getParentLoader() {
        return parentLoader;
    }

    public static ClassLoader getHostLoader() {
        return hostLoader;
    }

    @Override
    public Class<?> loadClass(String className) throws ClassNotFoundException {
        return loadClass(className, false);
    }

    @Override
    protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {

        // Fails fast for names that already failed recently, skipping the bundle wait in
        // findInBundles.
        if (BundlePackageIndex.isMissingClass(className)) {
            logger.warn("This class does not exist, ignored. class name:" + className);
            throw new ClassNotFoundException(className);
        }

        String redirectClassName = BundleRouter.getRealActivityName(className);
        if (redirectClassName != null && redirectClassName.length() > 0) {
            // Class.forName here resolves through the loader that defined this class, not through
            // the bundles directly.
            return Class.forName(redirectClassName);
        }

        Class<?> cls = null;
        try {
            // Failures from the parent chain are swallowed so that the host and bundle steps still
            // run.
            cls = super.loadClass(className, false);
        } catch (Throwable e) {
        }

        if (cls == null) {
            cls = ResourceHacks.loadClass(hostLoader, className);
        }

        if (cls == null) {

            try {
                // A ClassNotFoundException from the bundle search is dropped here and handled as a
                // single miss below.
                cls = findInBundles(className);
            } catch (ClassNotFoundException e) {
            }

        }

        if (cls == null) {
            // Recording the miss makes the next request for this name throw at the first check.
            // This lasts until clearMissingClasses runs or the set is trimmed.
            BundlePackageIndex.recordMissingClass(className);
            if (Logger.isDebug() && AppUtils.hasPackagePrefix(className)) {
                AppUtils.logStackTrace();
            }
            Monitor.reportTrace(className);
            logger.warn("[DispatchClassLoader]-can't find class:" + className);
            throw new ClassNotFoundException(className);
        }

        return cls;
    }

    /**
     * Finds the bundles that declare the class's package, waiting for bundle loading if none do
     * yet, then asks each candidate in turn. As a last resort it uses AppUtils.loadClass, and
     * reports an error when that succeeds. Throws ClassNotFoundException when every step fails.
     */
    private Class<?> findInBundles(String className) throws ClassNotFoundException {
        BundleManager bundleManager = BundleManager.getInstance(HostContext.application);

        if (Logger.isDebug() && !bundleManager.isAllBundleLoaded()) {
            logger.debug("There should be wait when load class:" + className);
        }

        Set<PluginBundle> bundles = BundlePackageIndex.findBundles(className);
        if (bundles == null) {

            // The lock is local to this call, so wait(50) is only a 50 ms pause. The loop polls
            // the index until the package appears or all bundles are loaded, and interrupts are
            // swallowed so polling continues.
            final Object lock = new Object();
            synchronized (lock) {
                while (!bundleManager.isAllBundleLoaded() && bundles == null) {
                    try {
                        bundles = BundlePackageIndex.findBundles(className);
                        lock.wait(50);
                        logger.verbose("[DispatchClassLoader]wait all bundle loaded, Thread: " + Thread.currentThread().getName());
                    } catch (InterruptedException e) {
                    }

                }
            }

            Map<String, PluginBundle> bundlesMap = bundleManager.getBundles();
            if (bundles != null && (bundlesMap == null || bundlesMap.size() == 0)) {
                logger.error("There is nothing bundle, it is impossible");
                throw new ClassNotFoundException(className);
            }
        }

        // Looks once more after waiting, since the package may have been registered just as
        // loading finished.
        if (bundles == null) {
            bundles = BundlePackageIndex.findBundles(className);
        }

        Class<?> cls = null;
        if (bundles != null) {
            try {
                if (Logger.isDebug() && hasPendingBundle(bundles) && !bundleManager.isLazyBundlesReady()) {
                    logger.error("[DispatchClassLoader]Load this class will affect startup time, className:" + className);
                    AppUtils.logStackTrace();
                }

                // The set was built as a HashSet, so candidates are tried in no fixed order and
                // the first non-null class wins.
                for (PluginBundle bundle : bundles) {
                    cls = bundle.loadClass(className);
                    if (cls != null) {
                        break;
                    }
                }
                if (cls != null) {
                    return cls;
                } else {
                    logger.error("[DispatchClassLoader]Positioning bundle, but fail to load, bundle:" + bundles.toString() + ", className:" + className);
                    Monitor.reportFatal("[DispatchClassLoader]Positioning bundle, but fail to load, bundle:" + bundles.toString() + ", className:" + className);
                }
            } catch (Throwable e) {
                logger.errorWithThrowable("[DispatchClassLoader]Positioning bundle, but fail to load, bundle:" + bundles.toString() + ", className:" + className, e);
            }
        } else {
            if (!BundlePackageIndex.isIgnoredPrefix(className)) {
                logger.error("[DispatchClassLoader]Unable to locate class by class name, className:" + className);
            }
        }

        if (cls == null) {
            // Reached when no bundle claims the package or none of the candidates could load the
            // class.
            cls = AppUtils.loadClass(className);
            if (cls != null) {
                Monitor.reportError(className);
                logger.warn("[DispatchClassLoader]-find class by traversing, please check[" + className + "]");
            }
        }

        if (cls == null) {
            logger.error("[DispatchClassLoader]-can't find class:" + className);
            throw new ClassNotFoundException(className);
        }

        return cls;
    }

    /**
     * True when any candidate is a lazy-loading bundle that has not loaded yet, meaning this
     * lookup forces it to load early. Returns false for null or empty sets.
     */
    private boolean hasPendingBundle(Set<PluginBundle> bundles) {
        if (bundles == null || bundles.size() == 0) {
            return false;
        }

        for (PluginBundle bundle : bundles) {
            final PluginInfo pluginInfo = bundle.pluginInfo;
            if (pluginInfo.lazyLoad && !bundle.getLoaded()) {
                return true;
            }
        }
        return false;
    }
}
