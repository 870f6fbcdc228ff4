/*
 * Loads classes, resources and native libraries for one plugin from its own dex archive, and falls
 * back through a chain of other loaders when a class is not there. The constructor opens the dex
 * with DexFile.loadDex and a ZipFile over the same path, then records on the owning PluginBundle
 * whether the dex opened. loadClass tries this dex, then the shared parent loader, then the host
 * loader, then the bundles that BundlePackageIndex maps to the class name, and last a traversal
 * through AppUtils.findClassInBundles. A name that every step misses is recorded as missing, so
 * later lookups for it fail at once. Class names may carry a "#" suffix naming a bundle, which is
 * stripped before lookup and appended when asking another bundle.
 */
package com.qualator.framework.bundle;

import android.text.TextUtils;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.hack.ResourceHacks;
import com.qualator.framework.install.HostContext;
import com.qualator.framework.monitor.Monitor;
import com.qualator.framework.runtime.Logger;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

/**
 * 插件的ClassLoader，每个插件一个实例，在安装流程中创建
 */
@Export
public final class BundleClassLoader extends ClassLoader {

    private static final Logger log = Logger.getDefault();

    /**
     * Owning bundle: the constructor writes its loaded flag, and its pluginInfo supplies the
     * package name and the declared dependencies.
     */
    private PluginBundle bundle;

    // 以下为.dex文件路径
    private File bundleFile;

    private String bundleName;

    /**
     * Stays null when the dex could not be opened; isDexLoaded and loadClassFromDex both treat
     * null as "no code".
     */
    private DexFile dexFile;

    private ZipFile zipFile;

    // 多个库目录集合
    private File[] nativeLibDirs;

    /**
     * Open failures are logged and reported, never thrown, so construction always completes and
     * callers must check isDexLoaded. If loadDex succeeds but the ZipFile fails, dexFile is set
     * while zipFile and bundleFile stay null: classes load, but findResource returns null.
     */
    public BundleClassLoader(String dexPath, String optimizedDirectory, String libraryPath,
                             PluginBundle bundle) {
        super(DispatchClassLoader.getParentLoader());
        try {
            // Dex2oat核心操作，将dex转成ODEX文件
            dexFile = DexFile.loadDex(dexPath,
                    DexPathUtils.buildOptimizedPath(dexPath, optimizedDirectory), 0);
            zipFile = new ZipFile(dexPath);
            bundleFile = new File(dexPath);
            // This check runs after zipFile and bundleFile are assigned, so those fields are
            // already set when the IOException is raised.
            if (dexFile == null) {
                throw new IOException("DexFile load fails");
            }
        } catch (Throwable e) {
            log.error("can't create bundle classloader:" + e.getMessage());
            Monitor.reportThrowable("can't create bundle classloader", e);
        }
        this.bundle = bundle;
        bundleName = libraryPath;
        // libraryPath is split with no null check, so a null libraryPath throws here.
        nativeLibDirs = splitNativePaths(libraryPath);
        // Publishes the load result on the bundle; ClassLoaderCreator reads getLoaded right after
        // construction to decide whether to rebuild from another path.
        this.bundle.setLoaded(isDexLoaded());
    }

    public boolean isDexLoaded() {
        return dexFile != null;
    }

    /**
     * Loads the class with the specified binary name.
     * Invoking this method is equivalent to invoking {@link #loadClass(String, boolean) loadClass(<i>name</i>,
     * false)}.
     *
     * @param name The binary name of the class
     * @return The resulting <tt>Class</tt> object
     * @throws ClassNotFoundException If the class was not found
     */
    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        return loadClass(name, false);
    }

    @Override
    public Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Lookups use the plain name, e.g. "com.a.Foo#com.dep" becomes "com.a.Foo".
        String className = stripBundleName(name);

        // Checks the raw name, suffix included, against the set filled by recordMissingClass, so a
        // name that failed once fails fast without walking the chain again.
        if (BundlePackageIndex.isMissingClass(name)) {
            log.warn("This class does not exist, ignored. class name:" + name);
            throw new ClassNotFoundException(name);
        }

        Class<?> clazz = null;
        Throwable lastThrowable = null;
        try {
            // A ClassNotFoundException from the own dex is swallowed: clazz stays null and the
            // search moves on to the parent.
            clazz = loadClassFromDex(className);
        } catch (ClassNotFoundException ignored) {
        }
        // parent loader
        if (clazz == null) {
            try {
                // The parent's failure is kept as the cause attached to the final
                // ClassNotFoundException.
                clazz = DispatchClassLoader.getParentLoader().loadClass(className);
            } catch (Throwable e) {
                lastThrowable = e;
            }
        }

        // host loader
        if (clazz == null) {
            // The result is tested for null, so a miss here passes on to the bundle index.
            clazz = ResourceHacks.loadClass(DispatchClassLoader.getHostLoader(), className);
        }

        // quickly find the bundle
        if (clazz == null) {
            BundleManager manager = BundleManager.getInstance(HostContext.application);
            Set<PluginBundle> bundles = BundlePackageIndex.findBundles(className);
            // When the index has no entry, the loop polls every 50 ms until the manager reports
            // all bundles loaded or an entry appears. obj is a fresh local object used only so
            // that wait() can be called; the lookup comes before the wait, so a hit still costs
            // one 50 ms wait before the loop ends. Interrupts are ignored and polling continues.
            if (bundles == null) {
                Object obj = new Object();
                synchronized (obj) {
                    // 如果bundles为空，需要等待懒加载任务执行完成
                    while (!manager.isAllBundleLoaded() && bundles == null) {
                        try {
                            bundles = BundlePackageIndex.findBundles(className);
                            obj.wait(50);
                            log.verbose("[BundleClassLoader]wait all bundle loaded, Thread: " + Thread.currentThread().getName());
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }
            // One more lookup covers an entry that was indexed after the loop's last lookup but
            // before the manager reported all bundles loaded.
            if (bundles == null) {
                // 最后再兜底获取一次bundles列表
                bundles = BundlePackageIndex.findBundles(className);
            }
            if (bundles != null) {
                try {
                    // If the index points at this loader's own bundle, its dex already missed the
                    // class; the throw lands in the catch below, which logs it, and the search
                    // falls through to traversal.
                    if (bundles.contains(bundle)) {
                        throw new ClassNotFoundException(className);
                    }
                    // 有懒加载的插件为初始化完成时
                    if (Logger.isDebug()
                            && hasDelayedBundle(bundles)
                            && !manager.isLazyBundlesReady()
                    ) {
                        // Debug builds only: the set holds a lazily loaded bundle that is not
                        // loaded yet while lazy bundles are not ready, so a stack trace is logged
                        // to show which caller forces the early load.
                        log.error("[BundleClassLoader]Load this class will affect startup time,className:" + className);
                        com.qualator.framework.runtime.AppUtils.logStackTrace();
                    }
                    for (PluginBundle b : bundles) {
                        // The request is tagged with this bundle's package, e.g. "com.x.Foo" from
                        // bundle "com.me" becomes "com.x.Foo#com.me", so the target bundle can see
                        // which bundle is asking. The first non-null result wins.
                        clazz = b.loadClassFromBundle(appendBundleName(className));
                        if (clazz != null) {
                            break;
                        }
                    }
                    if (clazz != null) {
                        return clazz;
                    }
                    // Every indexed bundle returned null; this is reported as fatal, and the
                    // search then continues with traversal.
                    log.error("[BundleClassLoader]Positioning bundle, but fail to load, bundle:" +
                            bundles.toString() + ", className:" + name);
                    Monitor.reportFatal("Positioning bundle, but fail to load, bundle:" +
                            bundles.toString() + ", className:" + name);
                } catch (Throwable e) {
                    log.error("[BundleClassLoader]Positioning bundle, but fail to load, bundle:" +
                            bundles.toString() + ", className:" + name +
                            ",error:" + e.getMessage());
                }
            } else {
                log.error("[BundleClassLoader]Unable to quickly locate class by class name, className:" + className);
            }
        }

        // 兜底方式，遍历bundle
        if (clazz == null) {
            try {
                // Gets the full name, suffix included, plus this bundle.
                clazz = com.qualator.framework.runtime.AppUtils.findClassInBundles(name, bundle);
            } catch (Exception ignored) {
            }
            if (clazz != null) {
                // A class found only by traversal is reported, because the index lookup should
                // have found it.
                Monitor.reportError(name);
                log.warn("[BundleClassLoader]-find class by traversing, please check[" + name + "]");
            }
        }

        if (clazz == null) {
            // Records the raw name so the next request for it stops at the missing-class check.
            BundlePackageIndex.recordMissingClass(name);
            log.warn("[BundleClassLoader]-can't find class:" + name
                    + ", current bundle:" + bundle.pluginInfo.packageName);
            if (Logger.isDebug() && com.qualator.framework.runtime.AppUtils.hasPackagePrefix(name)) {
                com.qualator.framework.runtime.AppUtils.logStackTrace();
            }
            // The exception carries the stripped name and the parent loader's failure as its
            // cause.
            throw new ClassNotFoundException(className, lastThrowable);
        }

        return clazz;
    }

    /**
     * True when at least one bundle in the set is marked lazyLoad and is not yet loaded; null or
     * empty sets give false.
     */
    private boolean hasDelayedBundle(Set<PluginBundle> bundles) {
        if (bundles == null || bundles.size() == 0) {
            return false;
        }
        for (PluginBundle pluginBundle : bundles) {
            if (pluginBundle.pluginInfo.lazyLoad
                    && !pluginBundle.getLoaded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when there is no dex or the dex lacks the class. It throws only when the class
     * is absent and the name's "#" suffix names a declared dependency. Example: with a dependency
     * "com.dep", a missed "a.B#com.dep" throws, while a missed "a.B" returns null. The name goes
     * to DexFile.loadClass exactly as given.
     */
    public Class<?> loadClassFromDex(String name) throws ClassNotFoundException {
        if (dexFile == null) {
            return null;
        }
        Class<?> clazz = dexFile.loadClass(name, this);
        String bundleName;
        if (clazz == null
                && !TextUtils.isEmpty((bundleName = extractBundleName(name)))
                && isDependency(bundleName)
        ) {
            throw new ClassNotFoundException("class not found#" + name);
        }
        return clazz;
    }

    /**
     * Matches by the dependency's name field against this plugin's declared list; a null or empty
     * list gives false.
     */
    private boolean isDependency(String bundle) {
        List<PluginInfo.DependentInfo> deps = this.bundle.pluginInfo.dependentBundles;
        if (deps == null || deps.size() == 0) {
            return false;
        }
        for (int i = 0; i < deps.size(); i++) {
            if (deps.get(i).name.equals(bundle)) {
                return true;
            }
        }
        return false;
    }

    private String appendBundleName(String className) {
        return className + "#" + bundle.pluginInfo.packageName;
    }

    private String stripBundleName(String className) {
        int delim = className.indexOf("#");
        if (delim < 0) {
            return className;
        }
        return className.substring(0, delim);
    }

    /**
     * "a.B#pkg" gives "pkg", "a.B" gives null, and "a.B#" gives "", which the caller treats as
     * empty through TextUtils.isEmpty.
     */
    private String extractBundleName(String className) {
        int delim = className.indexOf("#");
        if (delim < 0) {
            return null;
        }
        return className.substring(delim + 1, className.length());
    }

    /**
     * The separator is quoted so it is matched literally. With ":" as separator, "/d/lib1:/d/lib2"
     * gives two directories; an empty string gives one File for "".
     */
    private File[] splitNativePaths(String nativePath) {
        String[] items = nativePath.split(Pattern.quote(File.pathSeparator));
        File[] result = new File[items.length];

        for (int i = 0; i < items.length; i++) {
            result[i] = new File(items[i]);
        }

        return result;
    }

    @SuppressWarnings("deprecation")
    @Override
    public URL findResource(String name) {
        // Answers only from this plugin's own archive and never asks the parent. Example URL:
        // "jar:file:/data/p.apk!/assets/x".
        if (zipFile != null && zipFile.getEntry(name) != null) {
            try {
                return new URL("jar:" + bundleFile.toURL() + "!/" + name);
            } catch (MalformedURLException e) {
                // A malformed URL is rethrown unchecked, since findResource cannot declare a
                // checked exception.
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    @Override
    protected Enumeration<URL> findResources(String name) {
        // Holds at most one URL, because the archive is searched for the single entry name.
        List<URL> list = new ArrayList<>();
        URL url = findResource(name);
        if (url != null) {
            list.add(url);
        }
        return Collections.enumeration(list);
    }

    @Override
    public String findLibrary(String name) {
        // On Android, mapLibraryName turns "foo" into "libfoo.so". Directories are searched in the
        // order of the library path, the first readable regular file wins, and null is returned
        // when none matches.
        String fileName = System.mapLibraryName(name);
        for (File libDir : nativeLibDirs) {
            File libFile = new File(libDir, fileName);
            if (libFile.exists() && libFile.isFile() && libFile.canRead()) {
                return libFile.getPath();
            }
        }

        return null;
    }

    /**
     * Defines a placeholder package when none exists, so any non-empty name gets a Package. The
     * method is synchronized so two threads cannot both reach definePackage for the same name,
     * which would throw IllegalArgumentException.
     */
    @Override
    protected synchronized Package getPackage(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }

        Package pack = super.getPackage(name);

        if (pack == null) {
            pack = definePackage(name, "Unknown", "0.0", "Unknown",
                    "Unknown", "0.0", "Unknown", null);
        }

        return pack;
    }

    public PluginBundle getBundle() {
        return bundle;
    }
}
