/*
 * Process-wide registry that decides which plugin bundles to load, builds them in parallel,
 * launches them and tells registered listeners about each stage. startLoading merges the static
 * asset config with the saved installed config, creates a PluginBundle for each result on a small
 * thread pool, then writes the installed config back to plugins.cfg. In the main process it then
 * launches every bundle, polls until each reports ready, checks dependencies and fires the
 * all-installed callback. The bundles map and the volatile allBundleLoaded flag are the state
 * other threads read while waiting; the callback list is shared by every notify method.
 */
package com.qualator.framework.bundle;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.exception.BundleException;
import com.qualator.framework.install.BundleVerifier;
import com.qualator.framework.install.HostContext;
import com.qualator.framework.install.InstallManager;
import com.qualator.framework.monitor.IMonitor;
import com.qualator.framework.monitor.Monitor;
import com.qualator.framework.runtime.AppUtils;
import com.qualator.framework.runtime.InstallStatus;
import com.qualator.framework.runtime.Logger;
import com.qualator.framework.runtime.TaskExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * bundle管理类，负责install/upgrade/uninstall/notify等工作
 *
 */

@Export
public final class BundleManager {
    private static final Logger logger = Logger.getDefault();
    private Context context;
    /**
     * key是bundle packageName，存储已创建的Bundle
     */
    private Map<String, PluginBundle> bundles = new ConcurrentHashMap<String, PluginBundle>();
    /**
     * bundle load/install 生命周期回调
     */
    private List<BundleLifecycleCallback> lifecycleCallbacks = new CopyOnWriteArrayList<BundleLifecycleCallback>();
    /**
     * Set once the creation pass ends, whether bundles succeeded or failed, and also when there is
     * nothing to create; volatile because waitAllBundleLoaded polls it from other threads.
     */
    private volatile boolean allBundleLoaded = false;

    /**
     * Lazily created singleton, guarded by the class lock that getInstance takes.
     */
    private static BundleManager instance;

    /**
     * 第三方插件信息
     */
    @Export
    public static class ServerBundleInfo implements Serializable {
        public String packageName;
        public String verName;
        public String md5;
        public Bundle extras;

        @Override
        public String toString() {
            return "packageName:[" + packageName + "[, verName:[" + verName + "], md5:[" + md5 + "]";
        }
    }

    private BundleManager(Context application) {
        this.context = application;
    }

    /**
     * The context passed on the first call is kept for the life of the process; arguments to later
     * calls are ignored.
     */
    public static synchronized BundleManager getInstance(Context application) {
        if (instance == null) {
            instance = new BundleManager(application);
        }
        return instance;
    }

    /**
     * 添加生命周期监听
     *
     * @param callback
     */
    public void addLifecycleCallback(BundleLifecycleCallback callback) {
        // Listeners are called in the order they were added, and one added after an event has
        // fired does not receive it. The list is copy-on-write, so notify loops running on other
        // threads keep iterating their own snapshot while this adds.
        synchronized (this.lifecycleCallbacks) {
            this.lifecycleCallbacks.add(callback);
        }
    }

    public Map<String, PluginBundle> getBundles() {
        // Returns the live concurrent map, not a copy, so callers see bundles added or removed
        // later.
        return bundles;
    }

    public void startLoading() {
        loadBundlesInBackground();
    }

    /**
     * 加载和安装bundle
     */
    private void loadBundlesInBackground() {
        // Collect, create and save step, handed to AppUtils.runWithFileLock with the lock name
        // "host"; it does not launch anything.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                long now = System.currentTimeMillis();
                Map<String, PluginInfo> installInfos = collectBundleInfos(context);
                logger.debug("[All]Analysis to install bundles spent time:" + (System.currentTimeMillis() - now));
                ArrayList<PluginInfo> infoSet = new ArrayList<PluginInfo>(installInfos.values());
                // Sorted descending by PluginInfo's natural ordering; because a thread pool
                // creates the bundles, this fixes only the order tasks are submitted, not the
                // order they finish.
                Collections.sort(infoSet, Collections.reverseOrder());
                logger.verbose("bundle load order:" + infoSet.toString());

                // Blocks until every creation task has finished, then sets allBundleLoaded and
                // saves the installed config.
                installBundles(infoSet);

                if (installInfos != null && installInfos.size() > 0) {
                    // Listeners receive every collected info, including ones whose bundle could
                    // not be created, and only after creation has finished.
                    notifyInfoCollected(installInfos.values());
                }

                long spentTime = System.currentTimeMillis() - now;
                // The reported duration covers collecting, creating and saving, not the launching
                // done outside this runnable.
                Monitor.reportDuration(spentTime);
                logger.debug("[All]install all bundle spent time:" + spentTime + ", process:" + AppUtils.getProcessName(HostContext.application));
            }
        };

        String lockName = "host";
        AppUtils.runWithFileLock(runnable, lockName);
        // Launching happens only in the main process; other processes stop after creating bundles
        // and never fire the per-bundle or all-installed callbacks.
        if (AppUtils.isMainProcess(this.context)) {
            // 重置bundleLoad
            InstallManager.getInstance().bundleLoader.reset();

            // Launch order is reverse natural ordering of PluginBundle; launchApplication runs on
            // this thread, one bundle at a time.
            List<PluginBundle> bundleList = new ArrayList<PluginBundle>(bundles.values());
            Collections.sort(bundleList, Collections.reverseOrder());
            // 执行bundle install
            for (PluginBundle bundle : bundleList) {
                installBundle(bundle);
            }
            // Polls every 100 ms until each created bundle reports isReady, so checkDependencies
            // in the next call runs only after that; a bundle that never becomes ready keeps this
            // thread waiting.
            waitAllBundleInstalled();
            notifyAllBundleInstalled(getBundles().values());
        }
    }

    private void installBundles(final List<PluginInfo> installInfos) {
        // An empty or null list still marks loading as finished so waiters return, but nothing is
        // saved and plugins.cfg is left untouched.
        if (installInfos == null || installInfos.size() == 0) {
            logger.warn("There is no bundle to install");
            allBundleLoaded = true;
            return;
        }
        long start = System.currentTimeMillis();

        // 异步创建Bundle
        int count = Math.min(4, installInfos.size());
        // Pool size is min(4, n): 2 infos give 2 threads, while 10 infos give 4 threads with the
        // other tasks queued.
        ExecutorService executor = Executors.newFixedThreadPool(count);
        // One count per info, not per thread, so await returns only when every info has been
        // handled.
        final CountDownLatch countDownLatch = new CountDownLatch(installInfos.size());
        for (final PluginInfo info : installInfos) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        long begin = System.currentTimeMillis();
                        makeBundle(info);
                        logger.verbose("[" + info.packageName + "]make bundle spent time: " + (System.currentTimeMillis() - begin));
                    } catch (BundleException | RuntimeException e) {
                        // A failed info never enters the bundles map, so it is left out of the
                        // saved config and of launching.
                        Monitor.reportFatal("can't make bundle, bundle:" + info.packageName);
                        notifyInstallFail(info, e.getMessage());
                    } finally {
                        // Counting down in finally keeps await from hanging when makeBundle
                        // throws; thrown exceptions are reported as install failures.
                        countDownLatch.countDown();
                    }
                }
            });
        }
        try {
            // An interrupt ends the wait early and is swallowed; loading is then marked finished
            // regardless.
            countDownLatch.await();
        } catch (InterruptedException ignore) {
        } finally {
            // shutdown still lets queued tasks run; it only stops the pool from accepting more and
            // lets its threads exit.
            executor.shutdown();
        }
        allBundleLoaded = true;
        logger.debug("[All]make all bundle spent time: " + (System.currentTimeMillis() - start));

        // Rewrites plugins.cfg from the bundles actually created, so infos that failed are dropped
        // from it.
        updateInstalledInfo();
    }

    /**
     * 安装bundle，并回调生命周期监听
     *
     * @param bundle
     */
    private void installBundle(PluginBundle bundle) {
        // 安装bundle
        bundle.launchApplication();
        // 回调生命周期监听
        notifyBundleInstalled(bundle);
    }

    /**
     * bundle installed 生命周期回调
     *
     * @param bundle
     */
    private void notifyBundleInstalled(final PluginBundle bundle) {
        if (lifecycleCallbacks == null) {
            return;
        }
        // Listener calls and notifyCreated run on another thread through AppUtils.runAsync, so
        // launching the next bundle does not wait for them; notifyCreated runs only after every
        // listener has returned.
        AppUtils.runAsync(new TaskExecutor.LoggedTask(new Runnable() {
            @Override
            public void run() {
                for (BundleLifecycleCallback cb : lifecycleCallbacks) {
                    cb.onBundleInstalled(bundle);
                }
                bundle.notifyCreated();
            }
        }, "notifyBundleInstalled[" + bundle.pluginInfo.packageName + "]"));
    }

    /**
     * 合并assets/bundle/plugins.cfg中的静态插件信息和已安装的插件信息，得出需要安装的插件
     */
    private Map<String, PluginInfo> collectBundleInfos(Context application) {
        // Merge rules, traced: installed {a 1.0, b dynamic, c 1.0 static} with static {a 1.1}
        // yields a taken from static and marked UPGRADE (if compareVersion ranks 1.1 above 1.0), b
        // kept, and c dropped as a static bundle no longer shipped.
        Map<String, PluginInfo> result = new HashMap<String, PluginInfo>();
        // 已经安装的bundle信息
        Map<String, PluginInfo> installedInfos = readInstalledConfig(application);
        // assets中的静态bundle信息
        Map<String, PluginInfo> staticInfos = readStaticConfig(application);
        // When nothing is recorded as installed, the static list is used as is, with each info's
        // status left unchanged.
        if (installedInfos == null || installedInfos.size() == 0) {
            result.putAll(staticInfos == null ? new HashMap<String, PluginInfo>() : staticInfos);
        }
        result.putAll(installedInfos == null ? new HashMap<String, PluginInfo>() : installedInfos);

        if (staticInfos != null && staticInfos.size() > 0 && installedInfos != null && installedInfos.size() > 0) {
            for (PluginInfo staticInfo : staticInfos.values()) {
                // Looks up result, which at this point holds only installed entries, so a hit
                // means this package was installed before.
                PluginInfo installedInfo = result.get(staticInfo.packageName);
                if (installedInfo != null) {
                    // Priority always comes from the shipped static config, even when the
                    // installed version is kept.
                    installedInfo.loadPriority = staticInfo.loadPriority;
                }

                // A package not installed yet, or one for which compareVersion(static, installed)
                // is positive, is replaced by the static info marked UPGRADE.
                if (installedInfo == null || AppUtils.compareVersion(staticInfo.versionName, installedInfo.versionName) > 0) {
                    // 全量安装
                    staticInfo.status = PluginInfo.Status.UPGRADE;
                    result.put(staticInfo.packageName, staticInfo);
                    logger.debug("full install bundle:" + staticInfo.packageName);
                }

                // If the recorded install file is gone, the static info replaces the entry and
                // keeps whatever status it already has, UPGRADE if it was set just above.
                if (installedInfo != null && !(new File(installedInfo.filePath).exists())) {
                    result.put(staticInfo.packageName, staticInfo);
                    logger.error("The installation file is corrupt");
                }

                // Only for non-dynamic bundles at an equal version: a missing recorded md5, or one
                // that differs from the md5 of the static file, replaces the entry with the static
                // info marked RESET.
                if (installedInfo != null && !installedInfo.dynamic && AppUtils.compareVersion(staticInfo.versionName, installedInfo.versionName) == 0) {
                    // 版本没变，但是文件md5变化, 建议全量安装
                    if (installedInfo.md5 == null || !installedInfo.md5.equals(AppUtils.getFileMd5(new File(staticInfo.filePath)))) {
                        staticInfo.status = PluginInfo.Status.RESET;
                        result.put(staticInfo.packageName, staticInfo);
                        logger.error("Version number did not change but the file md5 changed, "
                                + "it is better to reinstall, bundle:" + staticInfo.packageName);
                    }
                }
            }
        }
        //remove installed static bundles that are no longer in the static config
        if (installedInfos != null && installedInfos.size() > 0) {
            // staticInfos is never null here because readStaticConfig returns a map on every path.
            // removeAll on the key-set view also removes those entries from installedInfos, which
            // below is only used to look up the keys that remain.
            Set<String> staticKeySet = staticInfos.keySet();
            Set<String> installedKeySet = installedInfos.keySet();
            installedKeySet.removeAll(staticKeySet);
            if (installedKeySet.size() > 0) {
                for (String key : installedKeySet) {
                    PluginInfo pi = installedInfos.get(key);
                    // Dynamic bundles are kept even when absent from the static config; only
                    // non-dynamic ones are dropped.
                    if (pi != null && !pi.dynamic) {
                        result.remove(key);
                        logger.debug("Removed static bundle when upgrade, bundle:" + key);
                    }
                }
            }
        }

        return result;
    }

    /**
     * 所有Bundle是否都加载完成（并不代表都安装完成）
     *
     * @return true代表所有Bundle加载完成，false代表正在加载
     */
    public boolean isAllBundleLoaded() {
        return this.allBundleLoaded;
    }

    //  确保主动等待的插件是加载完成
    public boolean isLazyBundlesReady() {
        // An empty map counts as not ready, unlike isAllBundlesInstalled, which treats it as done.
        if (this.bundles == null || this.bundles.size() == 0) {
            return false;
        }
        for (PluginBundle bundle : this.bundles.values()) {
            // Bundles flagged lazyLoad are skipped; every other bundle must be both ready and
            // startable.
            if (!bundle.pluginInfo.lazyLoad && (!bundle.isReady() || !bundle.canStart())) {
                logger.debug("wait not lazy bundle installed:" + bundle.pluginInfo.packageName);
                return false;
            }
        }

        return true;
    }

    /**
     * 所有Bundle是否全都安装完成
     * 插件装载完成依赖于 PluginBundle#isReady()
     *
     * @return true代表所有Bundle安装完成，false代表未装完
     */
    public boolean isAllBundlesInstalled() {
        // Returns true for an empty map, so waitAllBundleInstalled returns at once when no bundle
        // was created.
        if (this.bundles == null || this.bundles.size() == 0) {
            return true;
        }
        for (PluginBundle bundle : this.bundles.values()) {
            if (!bundle.isReady()) {
                logger.debug("wait bundle installed, bundle:" + bundle.pluginInfo.packageName + ", Thread:" + Thread.currentThread().getName());
                return false;
            }
        }

        return true;
    }

    /**
     * 等待所有bundle加载完成
     * load（不代表安装install）
     */
    public void waitAllBundleLoaded() {
        long begin = System.currentTimeMillis();
        if (!this.allBundleLoaded) {
            String tag = Thread.currentThread().getName();
            // The lock is the current thread's name string and is taken only because wait needs a
            // monitor; wait(100) turns the loop into a check of allBundleLoaded every 100 ms, or
            // sooner if notified.
            synchronized (tag) {
                while (!this.allBundleLoaded) {
                    try {
                        logger.verbose("wait all bundle loaded, Thread: " + Thread.currentThread().getName());
                        // After 5 seconds of waiting, each further pass also logs a stack trace to
                        // show which caller is blocked.
                        if ((System.currentTimeMillis() - begin) > 5 * 1000) {
                            AppUtils.logStackTrace();
                        }
                        tag.wait(100);
                    } catch (Throwable ignore) {
                    }
                }
            }
        }
        long spentTime = System.currentTimeMillis() - begin;
        // Any wait longer than 500 ms is logged as an error with a stack trace, even when it
        // finally succeeded.
        if (spentTime > 500) {
            logger.error("wait all bundle loaded spent too much time:" + spentTime);
            AppUtils.logStackTrace();
        }
    }

    /**
     * 等待所有Bundle安装完成
     * install 安装
     */
    public void waitAllBundleInstalled() {
        long begin = System.currentTimeMillis();
        if (!isAllBundlesInstalled()) {
            String tag = Thread.currentThread().getName();
            synchronized (tag) {
                // Same polling as waitAllBundleLoaded, rerunning isAllBundlesInstalled every 100
                // ms; there is no timeout, so a bundle that never becomes ready blocks the caller
                // indefinitely.
                while (!isAllBundlesInstalled()) {
                    try {
                        logger.verbose("wait all bundle installed");

                        tag.wait(100);
                    } catch (Throwable ignore) {
                    }
                }
            }
        }
        long spentTime = System.currentTimeMillis() - begin;
        // Only waits over 5 seconds are logged here, ten times the threshold used for loading.
        if (spentTime > 5 * 1000) {
            logger.error("wait all bundle installed spent too much time:" + spentTime);
            AppUtils.logStackTrace();
        }
    }

    /**
     * 创建PluginBundle
     *
     * @param info bundle info
     */
    private void makeBundle(PluginInfo info) throws BundleException {
        // 创建bundle
        PluginBundle bundle = createBundle(info);
        // A null bundle is logged and skipped without calling the fail callbacks; only a
        // thrown exception reaches them.
        if (bundle == null) {
            logger.error("can't load bundle:" + info.packageName);
            Monitor.reportFatal("can't load bundle:" + info.packageName);
            return;
        }
        // Only successfully created bundles are stored, keyed by package name; the map is
        // concurrent because pool threads insert here in parallel.
        bundles.put(info.packageName, bundle);
    }

    /**
     * 将外部插件装载到宿主程序
     */
    private PluginBundle createBundle(PluginInfo plugin) throws BundleException {
        if (TextUtils.isEmpty(plugin.filePath)) {
            Monitor.reportMessage("Plugin configuration path can not be empty-BundleManager");
            // The worker catches this RuntimeException too and reports an install failure.
            throw new RuntimeException("Plugin configuration path can not be empty");
        }
        // PluginParser.loadPlugin runs on the info before the bundle object is built; an exception
        // from it propagates to the worker in installBundles.
        verifyBundle(plugin);
        return new PluginBundle(plugin, true);
    }

    /**
     * 插件卸载
     *
     * @param info 指定bundle
     */
    public void uninstallBundle(PluginInfo info) {
        // The directory is removed even when the bundle is not in the map; because getBundleDir
        // creates the path if it is missing, in that case it is first created and then deleted.
        BundleFileUtils.deleteDirectory(new File(getBundleDir(HostContext.application, info)), true);

        PluginBundle bundle = bundles.remove(info.packageName);
        // Only a bundle that was in the map is stopped, announced to listeners and dropped from
        // plugins.cfg.
        if (bundle != null) {
            notifyBundleUninstalled(bundle);
            updateInstalledInfo();
        }
    }

    /**
     * 将当前所有bundle的信息写入已安装配置文件
     *
     */
    public void updateInstalledInfo() {
        if (bundles == null) {
            return;
        }
        // Locking the map serialises config writes between callers such as uninstalls and the
        // post-creation save; it does not block map updates, which do not take this lock.
        synchronized (bundles) {
            saveInstalledInfo(this.bundles.values());
        }
    }

    /**
     * 更新插件数据到config文件
     *
     * @param newBundles 插件类
     */
    public void saveInstalledInfo(Collection<PluginBundle> newBundles) {
        // A null or empty collection writes nothing, so the previous plugins.cfg stays as it was.
        if (newBundles == null || newBundles.size() == 0) {
            return;
        }
        List<PluginInfo> infos = new ArrayList<PluginInfo>();
        for (PluginBundle newBundle : newBundles) {
            infos.add(newBundle.pluginInfo);
        }
        //current bundle info
        JSONArray jsonArray = new JSONArray();
        for (PluginInfo bundle : infos) {
            jsonArray.put(bundle.toJson());
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // The saved form is {"bundle":[...]} with one PluginInfo.toJson entry per bundle,
            // written to the plugins.cfg file that readInstalledConfig loads.
            jsonObject.put("bundle", jsonArray);
            String string = (jsonObject.toString());
            //write installed config file
            BundleFileUtils.writeIfMainProcess(getInstalledConfigFile(context), string);
        } catch (Exception e) {
            // Any failure while building or writing the JSON is reported and logged but not
            // rethrown, so callers cannot tell whether the save happened.
            Monitor.reportMessage("Update installed plugin information failed-BundleManager");
            Monitor.reportThrowable("Update installed plugin information failed-BundleManager", e);
            logger.errorWithThrowable("Update installed plugin information failed", e);
        }
    }

    private void verifyBundle(PluginInfo plugin) {
        if (plugin == null) {
            return;
        }
        PluginParser.loadPlugin(plugin);
    }

    /**
     * 检查插件之间的依赖关系
     */
    private void checkDependencies() {
        if (this.bundles == null || this.bundles.size() == 0) {
            return;
        }
        //检测出不在依赖列表
        List<PluginInfo> abnormalList = new ArrayList<PluginInfo>();

        //插件依赖关系处理
        for (PluginBundle bundle : this.bundles.values()) {
            PluginInfo info = bundle.pluginInfo;
            // Verification runs over the whole map first and only then uninstalls, so removals do
            // not change the set being checked.
            if (!BundleVerifier.verify(info)) {
                abnormalList.add(info);
            }
        }
        for (PluginInfo abnormalInfo : abnormalList) {
            // Each uninstall deletes the bundle's files, stops it and saves plugins.cfg; a toast
            // follows only when the init config is debuggable.
            uninstallBundle(abnormalInfo);
            logger.error("Unable to find dependencies for [" + abnormalInfo.packageName + "], uninstall plugin");
            Monitor.reportVerifyError(IMonitor.VerifyErrorType.DEPENDENCIES, abnormalInfo);
            Monitor.reportFatal("[Bundle]Unable to find dependencies for [" + abnormalInfo.packageName + "], uninstall plugin");

            if (InstallManager.getInstance().getInitConfig().isDebuggable()) {
                AppUtils.showToast("The bundle dependency does not satisfy["
                        + abnormalInfo.packageName + "-" + abnormalInfo.versionName + "]");
            }
        }
        if (abnormalList.size() > 0) {
            // One more save after all removals; uninstallBundle has already saved after each one.
            updateInstalledInfo();
            logger.error("Problems plug-in dependencies[" + abnormalList.toString() + "]");
        }

        for (PluginInfo abnormalInfo : abnormalList) {
            //  强依赖检查：非动态插件就报错
            if (!abnormalInfo.dynamic && InstallStatus.isInstalled()) {
                throw new IllegalStateException("Problems bundle dependencies, bundle:" + abnormalInfo.toString());
            }
        }
    }

    /**
     * 获取插件优化后的存放的输出路径
     *
     */
    public static String getOptDir(PluginInfo info) {
        // Sub-paths under getBundleDir: opt for optimised output, lib for extracted native
        // libraries and bundle.apk for the installed package, each creating the bundle directory
        // as a side effect.
        return getBundleDir(HostContext.application, info) + File.separator + "opt";
    }

    /**
     * 获取插件的so解压文件夹
     *
     */
    public static String getLibDir(PluginInfo info) {
        return getBundleDir(HostContext.application, info) + File.separator + "lib";
    }

    /**
     * 获取插件根目录
     */
    public static String getPluginsDir(Context application) {
        // Android prefixes the name, so this is the app_plugins directory in the app's private
        // data, created if absent.
        return application.getDir("plugins", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * 获取插件的存放的缓存路径，包括apk内容
     *
     */
    public static String getBundleDir(Context application, PluginInfo info) {
        StringBuilder sb = new StringBuilder();
        // The path is <plugins dir>/<packageName>/<padded version>; for example package com.demo.a
        // at version 1.2 gives .../app_plugins/com.demo.a/ followed by AppUtils.padVersion("1.2").
        sb.append(application.getDir("plugins", Context.MODE_PRIVATE).getAbsolutePath());
        sb.append(File.separator);
        sb.append(info.packageName);
        sb.append(File.separator);
        // With an empty versionName the path ends in a separator right after the package name.
        if (!TextUtils.isEmpty(info.versionName)) {
            sb.append(AppUtils.padVersion(info.versionName));
        }
        File f = new File(sb.toString());
        // Every call creates the directory tree if it is missing, including calls made only to
        // compute a path.
        if (!f.exists()) {
            f.mkdirs();
        }
        return sb.toString();
    }

    /**
     * 获取插件安装apk路径
     *
     */
    public static String getApkPath(PluginInfo info) {
        return BundleManager.getBundleDir(HostContext.application, info) + File.separator + "bundle.apk";
    }

    public int getBundleCount() {
        return bundles.size();
    }

    public PluginBundle getBundle(String name) {
        if (bundles == null) {
            return null;
        }
        return this.bundles.get(name);
    }

    /**
     * load from static bundle info
     *
     */
    public static Map<String, PluginInfo> readStaticConfig(Context application) {
        try {
            // The static list shipped in the app's assets at bundle/plugins.cfg, separate from the
            // installed plugins.cfg under the plugins directory.
            InputStream configFile = application.getAssets().open("bundle/plugins.cfg");
            return BundleFileUtils.loadStaticConfig(application, configFile);
        } catch (FileNotFoundException fileNotFoundException) {
            logger.debug("bundle/plugins.cfg not exist");
        } catch (Exception e) {
            Monitor.reportException("read static config file error", e);
            Monitor.reportThrowable("read static config file error", e);
            logger.errorWithThrowable("read bundle/plugins.cfg error", e);
        }
        // A missing asset is normal and logged at debug level only; every failure path ends here
        // with an empty map, never null.
        return new HashMap<String, PluginInfo>();
    }

    private static Map<String, PluginInfo> readInstalledConfig(Context application) {
        return BundleFileUtils.loadInstalledPlugins(application, getInstalledConfigFile(application));
    }

    private static File getInstalledConfigFile(Context application) {
        // The installed config lives beside the bundle folders, at <plugins dir>/plugins.cfg.
        return new File(getPluginsDir(application), "plugins.cfg");
    }

    /**
     * 通知插件安装失败
     *
     * @param bundle    插件信息，包括插件名称，版本号
     * @param errMsg    错误信息
     */
    private void notifyInstallFail(PluginInfo bundle, String errMsg) {
        // Runs on a pool thread from installBundles, so listeners are called off the loading
        // thread and can be called for several bundles at once.
        List<BundleLifecycleCallback> callbacks = this.lifecycleCallbacks;
        if (callbacks == null) {
            return;
        }
        for (BundleLifecycleCallback cb : callbacks) {
            cb.onBundleInstallFail(bundle, errMsg);
        }
    }

    /**
     * 通知有插件被删除
     *
     */
    private void notifyBundleUninstalled(PluginBundle bundle) {
        // stopApplication is called on the removed bundle before the uninstall callbacks are
        // run.
        bundle.stopApplication();
        List<BundleLifecycleCallback> callbacks = this.lifecycleCallbacks;
        if (callbacks == null) {
            return;
        }
        for (BundleLifecycleCallback cb : callbacks) {
            cb.onBundleUnInstalled(bundle);
        }
    }

    private void notifyInfoCollected(Collection<PluginInfo> infos) {
        // Fired once per loading run with the merged infos, from the thread running the collect
        // step.
        List<BundleLifecycleCallback> callbacks = this.lifecycleCallbacks;
        if (callbacks == null) {
            return;
        }
        for (BundleLifecycleCallback cb : callbacks) {
            cb.onCollectAllInstalledBundleInfo(infos);
        }
    }

    /**
     * 所有插件安装完成通知，先检查插件之间的依赖关系，主进程中再清理失效的bundle
     *
     * @param bundles 安装包信息
     */
    private void notifyAllBundleInstalled(Collection<PluginBundle> bundles) {
        // Runs first and may uninstall bundles or throw, so listeners receive the map after
        // failing bundles are removed, or are not called at all if it throws.
        checkDependencies();

        List<BundleLifecycleCallback> callbacks = this.lifecycleCallbacks;
        if (callbacks == null) {
            return;
        }
        for (BundleLifecycleCallback cb : callbacks) {
            // Listeners get the live values view of the bundles map, not a snapshot.
            cb.onAllBundleInstalled(bundles);
        }

        if (AppUtils.isMainProcess(context)) {
            // Cleanup of stale bundle files runs on TaskExecutor, only in the main process and
            // after every listener has returned.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    BundleFileUtils.clearStaleBundles(BundleManager.this.bundles);
                }
            });
        }
    }

    /**
     * bundle生命周期回调
     *
     */
    @Export
    public interface BundleLifecycleCallback extends Serializable {

        /**
         * 单个Bundle加载成功回调
         *
         * @param bundle 加载成功的bundle信息
         */
        void onBundleInstalled(PluginBundle bundle);

        /**
         * 单个Bundle加载失败回调
         *
         * @param bundle   加载失败的bundle信息
         * @param errorMsg 错误提示信息
         */
        void onBundleInstallFail(PluginInfo bundle, String errorMsg);

        /**
         * 单个Bundle删除回调
         *
         * @param bundle 被删除的bundle信息
         */
        void onBundleUnInstalled(PluginBundle bundle);

        /**
         * 所有Bundle加载结束回调，不论成功与失败
         *
         * @param bundle 加载结束的bundle信息
         */
        void onAllBundleInstalled(Collection<PluginBundle> bundle);

        /**
         * 已经安装的Bundle信息回调
         *
         * @param infos 加载结束的bundle信息
         */
        void onCollectAllInstalledBundleInfo(Collection<PluginInfo> infos);
    }

    /**
     * No-op adapter; extend it and override only the callbacks needed.
     */
    public static class DefaultBundleLifecycleCallback implements BundleLifecycleCallback {

        @Override
        public void onAllBundleInstalled(Collection<PluginBundle> bundles) {
        }

        @Override
        public void onBundleInstallFail(PluginInfo bundle, String errMsg) {

        }

        @Override
        public void onBundleInstalled(PluginBundle bundle) {

        }

        @Override
        public void onBundleUnInstalled(PluginBundle bundle) {

        }

        @Override
        public void onCollectAllInstalledBundleInfo(Collection<PluginInfo> infos) {

        }
    }
}
