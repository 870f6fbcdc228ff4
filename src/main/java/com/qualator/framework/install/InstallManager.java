package com.qualator.framework.install;

import com.qualator.framework.bundle.BundleManager;
import com.qualator.framework.bundle.BundlePackageIndex;
import com.qualator.framework.bundle.DispatchClassLoader;
import com.qualator.framework.bundle.PluginBundle;
import com.qualator.framework.init.AppStatusMonitor;
import com.qualator.framework.runtime.Dex2oatController;
import com.qualator.framework.runtime.FrameworkConfig;
import com.qualator.framework.runtime.TaskExecutor;

/**
 * Starts the framework in the host: keeps the config, puts the dispatch class loader in place,
 * tracks the app status and has the bundle manager load the bundles in the background.
 */
public final class InstallManager {

    private static final InstallManager instance = new InstallManager();

    public final BundleLoader bundleLoader = new BundleLoader();

    private final AppStatusMonitor appStatusMonitor = new AppStatusMonitor();

    private FrameworkConfig initConfig;

    public static InstallManager getInstance() {
        return instance;
    }

    public void init(FrameworkConfig config) {
        initConfig = config;
        HostContext.context = config.getContext();
        HostContext.resources = config.getContext().getResources();
        Dex2oatController.configureDex2oat(config.getApplication());
        DispatchClassLoader.init(config.getApplication());
        final BundleManager manager = BundleManager.getInstance(config.getApplication());
        if (config.getLifecycleCallbacks() != null) {
            for (BundleManager.BundleLifecycleCallback callback : config.getLifecycleCallbacks()) {
                manager.addLifecycleCallback(callback);
            }
        }
        config.getApplication().registerActivityLifecycleCallbacks(appStatusMonitor);
        // the host goes on starting while the bundles load; waitForInit waits for them
        TaskExecutor.execute(new TaskExecutor.LoggedTask(new Runnable() {
            @Override
            public void run() {
                manager.startLoading();
            }
        }, "startLoading"));
    }

    public FrameworkConfig getInitConfig() {
        return initConfig;
    }

    public PluginBundle getBundle(String packageName) {
        return BundleManager.getInstance(HostContext.application).getBundle(packageName);
    }

    public AppStatusMonitor getAppStatusMonitor() {
        return appStatusMonitor;
    }

    public void addAppStatusListener(AppStatusMonitor.AppStatusListener listener) {
        appStatusMonitor.registerAppStatusListener(listener);
    }

    public static final class BundleLoader {

        /**
         * Forgets the class names missed while the bundles were being made, so they are looked up
         * again in the bundles made since.
         */
        public void reset() {
            BundlePackageIndex.clearMissingClasses();
        }
    }
}
