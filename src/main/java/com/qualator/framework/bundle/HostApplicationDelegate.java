/*
 * Does the real work behind HostApplication as a per-process singleton. It builds the framework
 * config and starts InstallManager during attach. It answers resource, asset, theme, service and
 * activity-start requests through HostAppContext once that exists, and through the base context
 * before then. It offers three ways to wait for bundle init, all polling BundleManager every 20
 * ms. It also listens to activity lifecycle, so that resuming any non-main activity dispatches
 * page-switch init tasks.
 */
package com.qualator.framework.bundle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.init.InitTask;
import com.qualator.framework.init.InitTaskDispatcher;
import com.qualator.framework.install.HostContext;
import com.qualator.framework.install.InstallManager;
import com.qualator.framework.runtime.AppUtils;
import com.qualator.framework.runtime.FrameworkConfig;
import com.qualator.framework.runtime.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Export
class HostApplicationDelegate implements Application.ActivityLifecycleCallbacks, BundleManager.BundleLifecycleCallback {

    /**
     * Polling period in milliseconds for all waitForInit variants.
     */
    private static final int WAIT_INTERVAL = 20;
    /**
     * Assigned in attachBaseContext; hasInitFinished and the lifecycle logging rely on that having
     * run.
     */
    private static Logger logger;
    private HostApplication mApplication;
    private Handler mHandler;
    private HostAppContext mHostAppContext;
    private Bundle mData;

    /**
     * Singleton set by getInstance; the application passed on the first call is the one kept.
     */
    public static HostApplicationDelegate mInstance;


    private HostApplicationDelegate(HostApplication application) {
        // The handler is bound to the main looper, so tasks from waitForInit(Runnable, long)
        // always run on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
        mData = new Bundle();
        this.mApplication = application;
        this.mApplication.registerActivityLifecycleCallbacks(this);
    }

    public synchronized static HostApplicationDelegate getInstance(HostApplication application) {
        if (mInstance == null) {
            mInstance = new HostApplicationDelegate(application);
        }
        return mInstance;
    }

    public void beforeAttachBaseContext(Application application) {
        // Publishes the application statically before attachBaseContext initialises the framework.
        HostContext.application = application;
    }

    public void waitApplicationPrepared() {

    }

    public final void attachBaseContext(Context base) {
        logger = Logger.getDefault();
        mHostAppContext = new HostAppContext(base);
        // Both the host context and this delegate receive bundle lifecycle events, with the host
        // context registered first.
        List<BundleManager.BundleLifecycleCallback> callbacks = new ArrayList<BundleManager.BundleLifecycleCallback>();
        callbacks.add(mHostAppContext);
        callbacks.add(this);
        final FrameworkConfig config = new FrameworkConfig.Builder()
                .setApplication(mApplication)
                .setDebuggable(mApplication.isDebug())
                .setContext(mApplication.getBaseContext())
                .setLifecycleCallbacks(callbacks)
                .setMonitor(mApplication.getMonitor())
                .build();

        // Starts bundle installation with the built config; mHostAppContext is already set, so
        // later context lookups go through it.
        InstallManager.getInstance().init(config);
    }


    public Resources getResources() {
        Resources ret = null;
        // Before attachBaseContext runs, there is no HostAppContext, so the application's base
        // context answers instead.
        if (mHostAppContext == null) {
            ret = getBaseContext().getResources();
        } else {
            ret = mHostAppContext.getResources();
        }
        return ret;
    }

    public AssetManager getAssets() {
        AssetManager ret = null;
        if (mHostAppContext == null) {
            ret = getBaseContext().getAssets();
        } else {
            ret = mHostAppContext.getAssets();
        }
        return ret;
    }

    public Object getSystemService(String name) {
        Object ret = null;
        if (mHostAppContext == null) {
            ret = getBaseContext().getSystemService(name);
        } else {
            ret = mHostAppContext.getSystemService(name);
        }
        return ret;
    }

    public Resources.Theme getTheme() {
        Resources.Theme ret = null;
        if (mHostAppContext == null) {
            ret = getBaseContext().getTheme();
        } else {
            ret = mHostAppContext.getTheme();
        }
        return ret;
    }

    public void startActivity(Intent intent) {
        if (mHostAppContext == null) {
            getBaseContext().startActivity(intent);
        } else {
            mHostAppContext.startActivity(intent);
        }
    }

    public void startActivity(Intent intent, Bundle options) {
        if (mHostAppContext == null) {
            getBaseContext().startActivity(intent, options);
        } else {
            mHostAppContext.startActivity(intent, options);
        }
    }

    /**
     * Polls on the main handler rather than blocking. Each retry passes on the time left. For
     * example, with maxWaitTime 100, the retries get about 80, 60, 40, 20 and then 0 or less. The
     * task is then posted even if init has not finished.
     */
    public final void waitForInit(final Runnable task, final long maxWaitTime) {
        final long startTime = System.currentTimeMillis();
        if (hasInitFinished() || System.currentTimeMillis() - startTime >= maxWaitTime) {
            mHandler.post(task);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    waitForInit(task, maxWaitTime - System.currentTimeMillis() + startTime);
                }
            }, WAIT_INTERVAL);
        }
    }

    /**
     * Blocks the calling thread with no timeout until init finishes, waking every 20 ms on the
     * monitor of the thread's name String. Interrupts and other throwables are swallowed and do
     * not end the wait.
     */
    public final void waitForInit() {
        if (!hasInitFinished()) {
            String name = Thread.currentThread().getName();
            synchronized (name) {
                while (!hasInitFinished()) {
                    try {
                        name.wait(WAIT_INTERVAL);
                    } catch (Throwable e) {
                    }
                }
            }
        }
    }

    /**
     * Checks the deadline only after each 20 ms wait. With maxWaitTime 50, it wakes at about 20,
     * 40 and 60 ms and stops after the third. It returns whether or not init finished.
     */
    public final void waitForInit(long maxWaitTime) {
        if (!hasInitFinished()) {
            String name = Thread.currentThread().getName();
            synchronized (name) {
                long startTime = System.currentTimeMillis();
                while (!hasInitFinished()) {
                    try {
                        name.wait(WAIT_INTERVAL);
                        if (System.currentTimeMillis() - startTime < maxWaitTime) continue;
                        break;
                    } catch (Throwable e) {
                    }
                }
            }
        }
    }


    /* Core SDK ready and all non-lazy bundles installed */
    public boolean hasInitFinished() {
        boolean isCoreSDKInited = BundleManager.getInstance(mApplication).isAllBundleLoaded();
        boolean isNotLazyBundleInstalled = BundleManager.getInstance(mApplication).isLazyBundlesReady();
        // Logged on every call, so a polling wait logs about every 20 ms.
        logger.verbose("wait for init-isNotLazyBundleInstalled[" + isNotLazyBundleInstalled + "] coreSDK[" + isCoreSDKInited + "], Thread: " + Thread.currentThread().getName());
        return isCoreSDKInited && isNotLazyBundleInstalled;
    }

    public final boolean isInMainProcess(Context context) {
        return AppUtils.isMainProcess(context);
    }

    public String[] getPackagePrefix() {
        // A new array is built on each call.
        return new String[]{"com.fenvolin", "com.qualator"};
    }

    public final Bundle getData() {
        // The same mutable Bundle created in the constructor is returned each time, so changes are
        // seen by every caller.
        return mData;
    }

    public String getMainActivityName() {
        return AppUtils.getLauncherActivityName(mApplication);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // The main activity is excluded, so only other activities trigger page-switch init tasks,
        // and they do so on every resume.
        if (AppUtils.isMainActivity(activity)) {
            return;
        }
        InitTaskDispatcher.dispatch(InitTask.TaskRuntime.page_switch);
        logger.verbose("onActivityResumed" + ", name:" + activity.getClass().getName());
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        logger.verbose("onActivityStarted" + ", name:" + activity.getClass().getName());
    }


    @Override
    public final void onActivityPaused(Activity activity) {
        logger.verbose("onActivityPaused" + ", name:" + activity.getClass().getName());
    }

    @Override
    public final void onActivityStopped(Activity activity) {

        logger.verbose("onActivityStopped" + ", name:" + activity.getClass().getName());
    }


    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        logger.verbose("onActivityDestroyed" + ", name:" + activity.getClass().getName());
    }

    private Context getBaseContext() {
        return mApplication.getBaseContext();
    }

    @Override
    public void onBundleInstalled(PluginBundle pluginBundle) {

    }

    @Override
    public void onAllBundleInstalled(Collection<PluginBundle> installedBundles) {

    }

    @Override
    public void onBundleInstallFail(PluginInfo pluginInfo, String errorMsg) {

    }

    @Override
    public void onBundleUnInstalled(PluginBundle pluginBundle) {

    }

    @Override
    public void onCollectAllInstalledBundleInfo(Collection<PluginInfo> pluginInfos) {
        // Lets the host application react before bundle installation continues.
        mApplication.onPrepareInstallBundle();
    }
}
