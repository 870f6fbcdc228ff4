/*
 * Builds BundleClassLoader instances on a fixed thread pool and hands them out through Futures
 * keyed by package name: createAsync submits a build and getClassLoader blocks on its result.
 * Builds made while dex2oat is enabled, or on Android O and above, are queued in pendingBundles.
 * When the app comes to the foreground in the main process, doDexOptIfNeeded enables dex2oat,
 * installs a pending patch, rebuilds each queued loader in parallel, saves the version, and exits
 * the app if it is then in the background. createLoader prepares the opt and lib directories,
 * builds the loader, and falls back to recreateLoader on the APK path when the dex failed or the
 * source file is missing.
 */
package com.qualator.framework.bundle;

import android.app.Activity;
import android.text.TextUtils;

import com.qualator.framework.init.AppStatusMonitor;
import com.qualator.framework.install.BundleInstaller;
import com.qualator.framework.install.HostContext;
import com.qualator.framework.install.InstallManager;
import com.qualator.framework.monitor.Monitor;
import com.qualator.framework.patch.PatchInstaller;
import com.qualator.framework.patch.PatchStorage;
import com.qualator.framework.patch.PatchManager.PatchInfo;
import com.qualator.framework.runtime.AppUtils;
import com.qualator.framework.runtime.Dex2oatController;
import com.qualator.framework.runtime.Logger;
import com.qualator.framework.runtime.TaskExecutor.LoggedTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class ClassLoaderCreator {
    private static final Logger log = Logger.getDefault();
    /**
     * One thread more than the core count, at least three: 8 cores give 9 threads, 1 core gives 3.
     */
    private static final int threadPoolSize = Math.max(Runtime.getRuntime().availableProcessors() + 1, 3);
    /**
     * A copy-on-write list, because pool threads add to it while the rebuild task copies it and
     * removes entries.
     */
    private static List<PluginBundle> pendingBundles = new CopyOnWriteArrayList<>();
    private static final ThreadFactory threadFactory = new ThreadFactory() {

        private final AtomicInteger counter = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "ClassLoaderCreator #" + counter.incrementAndGet());
        }
    };
    private static ExecutorService executor = Executors.newFixedThreadPool(threadPoolSize, threadFactory);
    /**
     * A later createAsync for the same package replaces the earlier future.
     */
    private static Map<String, Future<BundleClassLoader>> futures = new ConcurrentHashMap<>();

    static {
        // Runs once, when the class is first initialized, so the foreground listener exists only
        // after the first use of this class.
        InstallManager.getInstance().addAppStatusListener(new AppStatusMonitor.AppStatusListener() {
            @Override
            public void onForeground(Activity activity, boolean isColdStart) {
                doDexOptIfNeeded();
            }

            @Override
            public void onBackground(Activity activity) {
            }
        });
    }


    /**
     * Returns at once; a null bundle is ignored and no future is stored.
     */
    public static void createAsync(final PluginBundle bundle) {
        if (bundle == null) {
            return;
        }
        Future<BundleClassLoader> future = executor.submit(
                new Callable<BundleClassLoader>() {
                    @Override
                    public BundleClassLoader call() throws Exception {
                        final long start = System.currentTimeMillis();
                        log.info("start to create BundleClassLoader, bundle: " + bundle.pluginInfo.packageName);

                        BundleClassLoader dexClassLoader = createLoader(bundle);

                        log.debug("[" + bundle.pluginInfo.packageName + "]make BundleClassLoader spent time:" +
                                (System.currentTimeMillis() - start));
                        // Queues the bundle so its loader is built again on the next foreground
                        // event.
                        if (Dex2oatController.dex2oatEnabled || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            pendingBundles.add(bundle);
                        }
                        return dexClassLoader;
                    }
                }
        );
        // The future is stored after submit, so a getClassLoader call made before this line
        // returns null.
        futures.put(bundle.pluginInfo.packageName, future);
    }

    /**
     * Blocks until the build finishes. It returns null when nothing was submitted for the name or
     * when the build threw, as ExecutionException and InterruptedException are both caught and
     * reported.
     */
    public static BundleClassLoader getClassLoader(String packageName) {
        try {
            final Future<BundleClassLoader> future = futures.get(packageName);
            if (future == null) {
                return null;
            }
            final long start = System.currentTimeMillis();
            log.info("[" + packageName + "]start to get bundle ClassLoader, bundle: " + packageName);
            BundleClassLoader classLoader = future.get();
            log.debug("[" + packageName + "]get bundle ClassLoader time:" +
                    (System.currentTimeMillis() - start));
            return classLoader;
        } catch (Exception e) {
            log.errorWithThrowable("create classloader [" + packageName + "] error", e);
            Monitor.reportPluginMessage("create ClassLoader error",
                    new PluginInfo(packageName));
            Monitor.reportThrowable("create ClassLoader error, bundleName:" + packageName, e);
            return null;
        }
    }

    private static void doDexOptIfNeeded() {
        // Only the main process enables dex2oat, installs patches and rebuilds loaders.
        if (!AppUtils.isMainProcess(HostContext.application)) {
            return;
        }
        // Below Android O a failure to enable dex2oat stops everything here; on O and above the
        // method goes on anyway.
        boolean flag = Dex2oatController.setDex2oatEnabled(true);
        if (!flag && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            log.error("The Operator(setIsDex2oatEnabled) failed, enabled:" +
                    Dex2oatController.isDex2oatEnabled());
            return;
        }
        PatchInfo patchInfo = PatchStorage.getPatchInfo(HostContext.application);
        // A patch is installed only once; the install result sets both dexOpted and enabled before
        // saving.
        if (patchInfo != null && !patchInfo.dexOpted) {
            patchInfo.dexOpted = PatchInstaller.installPatch(HostContext.application, patchInfo);
            patchInfo.enabled = patchInfo.dexOpted;
            PatchStorage.savePatchInfo(HostContext.application, patchInfo);
            PatchInstaller.patchApplied = true;
        }
        // With nothing queued, only the patch step runs.
        if (pendingBundles == null || pendingBundles.size() == 0) {
            return;
        }
        AppUtils.runAsync(new LoggedTask(new Runnable() {
            @Override
            public void run() {
                // The list is copied before the loop, so bundles added later are not waited on
                // and stay queued for the next rebuild.
                final List<PluginBundle> snapshot = new ArrayList<>(pendingBundles);
                // Each task counts down in finally, so await returns even when createLoader
                // throws.
                final CountDownLatch latch = new CountDownLatch(snapshot.size());
                for (final PluginBundle bundle : snapshot) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PluginBundle targetBundle = bundle;
                                // On Android O and above the rebuild works on bundle.copy() with
                                // its file path set to getApkPath. The loader returned by
                                // createLoader is not kept.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    targetBundle = bundle.copy();
                                    targetBundle.pluginInfo.filePath = BundleManager.getApkPath(bundle.pluginInfo);
                                    log.debug("modify archive file path before make classloader on AndroidO");
                                }
                                createLoader(targetBundle);
                            } finally {
                                latch.countDown();
                            }
                        }
                    });
                }
                try {
                    // An interrupt is ignored and the task goes on to clean up the queue.
                    latch.await();
                } catch (InterruptedException e) {
                }
                for (PluginBundle done : snapshot) {
                    // Only the bundles in the snapshot are removed from the queue.
                    pendingBundles.remove(done);
                }
                Dex2oatController.saveVersion(HostContext.application);
                // Exits only when a patch was applied or installing is enabled, and the app is not
                // in the foreground at this moment.
                if ((PatchInstaller.patchApplied || BundleInstaller.enabled)
                        && !AppUtils.isAppForeground(HostContext.application)) {
                    // kill app to make dex2opt to take effect
                    log.debug("kill app in order to dex2oat to take effect");
                    AppUtils.exitApplication();
                }
            }
        }, "doDexOpt"));
    }

    private static BundleClassLoader createLoader(PluginBundle bundle) {
        final long dexStart = System.currentTimeMillis();
        PluginInfo pluginInfo = bundle.pluginInfo;
        // Throws for missing info or an empty file path; the exception is not caught here and
        // reaches the caller or the future, so getClassLoader then returns null.
        prepareInstallEnvironment(pluginInfo);
        // dexOpt操作，将dex转成ODEX文件
        BundleClassLoader dexClassLoader = new BundleClassLoader(
                pluginInfo.filePath,
                BundleManager.getOptDir(pluginInfo),
                BundleManager.getLibDir(pluginInfo),
                bundle
        );
        File source = new File(pluginInfo.filePath);

        // getLoaded reflects the constructor that just ran, so a rebuild happens when the dex
        // failed to open or the source file is gone.
        if (!bundle.getLoaded() || !source.exists()) {
            BundleClassLoader recreateClassLoader = recreateLoader(bundle);
            // If the rebuild returns null, the first loader is kept even though its dex may not
            // have loaded.
            if (recreateClassLoader != null) {
                dexClassLoader = recreateClassLoader;
            }

            // The warning text is chosen from getLoaded after the rebuild attempt, which is set by
            // whichever constructor ran last.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                Monitor.reportPluginWarning(
                        bundle.getLoaded() ? "The source file is damaged" :
                                "Can't make DexFile from lib dir", pluginInfo);
            }
        }
        log.debug("[" + pluginInfo.packageName + "]DexOpt spent time:" +
                (System.currentTimeMillis() - dexStart) +
                ", dex2oatEnabled:" + Dex2oatController.isDex2oatEnabled());
        return dexClassLoader;
    }


    /**
     * Builds a loader from the APK path, re-copying it from the host class loader when missing. It
     * returns null when the file still cannot be found or an exception occurs; a loader whose dex
     * failed to load is still returned, after being reported.
     */
    private static BundleClassLoader recreateLoader(PluginBundle bundle) {
        final PluginInfo info = bundle.pluginInfo;
        String optDir = BundleManager.getOptDir(info);
        String libDir = BundleManager.getLibDir(info);
        File optFile = new File(optDir);
        // Below Android O a missing source file is reported as fatal, but the rebuild is still
        // attempted.
        if (!new File(info.filePath).exists()
                && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            Monitor.reportPluginMessage("source file is not exist", info);
            Monitor.reportFatal("source file is not exist");
        }
        try {
            String checkPath = BundleManager.getApkPath(info);
            if (!new File(checkPath).exists()) {
                // recopy lib
                BundleFileUtils.copyLibFromClassLoader(
                        HostContext.application.getClassLoader(),
                        info.soLibName,
                        checkPath);
            }
            // The second existence check catches a copy that did not produce the file.
            if (!new File(checkPath).exists()) {
                Monitor.reportPluginMessage("File does not exist when redo DexOpt operation", info);
                return null;
            }
            BundleClassLoader dexClassLoader = new BundleClassLoader(
                    checkPath,
                    optDir,
                    libDir,
                    bundle
            );
            // The new path is adopted and persisted only when it differs from the old one and the
            // dex actually loaded.
            if (!checkPath.equals(info.filePath) && dexClassLoader.isDexLoaded()) {
                info.filePath = checkPath;
                BundleManager.getInstance(HostContext.application).updateInstalledInfo();
            }
            if (!dexClassLoader.isDexLoaded()) {
                Monitor.reportPluginMessage("DexOpt operation failed", info);
                Monitor.reportFatal("DexOpt operation failed, bundle:" + info.packageName);
            }
            // Success in this log is judged by the opt directory being non-empty, not by the
            // loader itself.
            log.debug("recreate DexClassLoader " +
                    (optFile.list() == null || optFile.list().length == 0 ? "Fail" : "success") +
                    ", bundle:" + info.packageName);
            return dexClassLoader;
        } catch (Exception e) {
            log.errorWithThrowable("can't recreate DexClassloader", e);
            Monitor.reportThrowable("can't recreate DexClassloader", e);
            return null;
        }
    }

    /**
     * Throws for null info or an empty file path. Directory creation results are not checked, so a
     * failed mkdirs surfaces later, when the dex is opened.
     */
    private static void prepareInstallEnvironment(PluginInfo info) {
        if (info == null || TextUtils.isEmpty(info.filePath)) {
            Monitor.reportMessage("prepare bundle install environment error-BundleManager");
            throw new RuntimeException("prepare bundle install environment error");
        }
        final long start = System.currentTimeMillis();
        File optFile = new File(BundleManager.getOptDir(info));
        if (!optFile.exists()) {
            optFile.mkdirs();
        }
        File libFile = new File(BundleManager.getLibDir(info));
        if (!libFile.exists()) {
            libFile.mkdirs();
        }
        prepareOptimizedDex(info, libFile);

        log.debug("prepare install plugin:" + info.packageName + "-version:" + info.versionName);
        log.verbose("[" + info.packageName + "]Preparing the bundle installation environment spent time: " +
                (System.currentTimeMillis() - start));
    }

    /**
     * Native libraries are extracted only when the archive file exists.
     */
    private static void prepareOptimizedDex(PluginInfo info, File libDir) {
        if (!new File(info.filePath).exists()) {
            return;
        }
        BundleFileUtils.extractSoFiles(info, libDir);
    }
}
