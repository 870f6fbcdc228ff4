/*
 * Binds an Android activity to the bundle its class loader resolves to and applies that bundle's
 * manifest entry to it. The constructor finds the bundle, then looks up the activity's
 * ActivityInfo, first in the bundle and then in the host. Screen settings, pause bookkeeping,
 * launch-mode release and the bundle theme are skipped when no info was found or when the host
 * lists the class itself. wrapContext, resolveTheme, handleIntent and the other hooks are separate
 * public entry points that consult BundleRouter and the host bundle as needed.
 */
package com.qualator.framework.bundle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Window;
import android.view.WindowManager;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.install.HostContext;
import com.qualator.framework.monitor.Monitor;
import com.qualator.framework.runtime.AppUtils;
import com.qualator.framework.runtime.Logger;

@Export
public final class ActivityDelegate {
    private static final Logger                log             = Logger.getDefault();
    /**
     * Static, so once one delegate has waited, every later delegate in the process skips the wait.
     */
    private static boolean                     hostWaited      = false;

    private Activity                           activity;
    private BaseBundle                        bundle;

    /**
     * Null when neither manifest lists the activity; the guarded hooks below then do nothing.
     */
    private ActivityInfo                       activityInfo;



    public ActivityDelegate(Activity activity) {
        bindActivity(activity);
    }

    /**
     * Blocks on host init the first time only, then picks the wrapper. An activity the host
     * declares, and whose loader maps to the host bundle, gets a ServiceContextWrapper; every
     * other activity gets a BundleContext bound to its bundle's plugin info.
     */
    public Context wrapContext(Context context) {
        waitForHostInit();
        if (isPluginActivity()) {
            return new ServiceContextWrapper(context);
        }
        return new BundleContext(context, getBundle().pluginInfo);
    }

    private void waitForHostInit() {
        if (hostWaited) {
            return;
        }
        HostApplication host = (HostApplication) HostContext.application;
        // Passes 4500L as the limit to the host's waitForInit; the flag below is set whenever that
        // call returns, so the wait is not retried.
        host.waitForInit(4500L);
        hostWaited = true;
    }

    private void bindActivity(Activity activity) {
        this.activity = activity;
        bundle = BaseBundle.getBundle(this.activity);
        activityInfo = bundle.pluginInfo.getActivityInfo(this.activity.getClass().getName());
        // 插件中找不到时，从宿主的配置中查找
        if (activityInfo == null) {
            activityInfo = HostBundle.getInstance(HostContext.application).pluginInfo
                    .getActivityInfo(this.activity.getClass().getName());
        }
        // The failure is logged and reported but not thrown, so construction completes with a null
        // activityInfo.
        if (activityInfo == null) {
            String message = "can't obtain activity info, activity:" + this.activity.getClass().getName();
            log.error(message);
            Monitor.reportFatal(message);
        }
    }

    public void applyActivityConfig() {
        // 配置screen设置
        if (activityInfo != null && !isHostComponent()) {
            applyScreenSettings();
        }


        if (bundle != null && bundle.pluginInfo.dynamic && Logger.isDebug()) {
            reportActivityStart();
        }
    }

    public void onActivityPause() {
        if (activityInfo != null && !isHostComponent()) {
            BundleRouter.saveRelationships();
        }
    }

    public void applyLaunchMode() {
        if (activityInfo != null && !isHostComponent()) {
            BundleRouter.releaseStubActivity(activityInfo.launchMode, activity.getClass().getName());
        }

    }

    /**
     * For a bundle activity with a caller value of 5 and a manifest theme of 9, the result is 9,
     * unless the manifest marks the activity transparent. Host components, and activities with no
     * info, take the helper's theme instead. A helper result of 0 leaves the caller's 5 in place.
     */
    public int resolveTheme(int themeId) {
        int curThemeId = themeId;
        if (this.activityInfo != null && !isHostComponent()) {
            // Apply the theme of the bundle settings
            if (this.activityInfo != null && activityInfo.theme > 0 && curThemeId != activityInfo.theme
                    && !AppUtils.isTransparentActivity(activityInfo)) {
                curThemeId = activityInfo.theme;
                log.debug("Apply the theme of the bundle settings, themeID:" + curThemeId + ",activity:"
                        + activity.getClass().getName());
            }
        } else {
            // Apply the theme of the host settings
            curThemeId = ActivityThemeHelper.getTheme(activityInfo);
            log.debug("Apply the theme of the host settings, themeID:" + themeId + ",activity:"
                    + activity.getClass().getName());
        }
        if (curThemeId != 0) {
            themeId = curThemeId;
        }
        return themeId;
    }

    public void handleIntent(Intent intent) {
        if (BundleRouter.shouldHandleIntent(activity, intent)) {
            BundleRouter.redirectIntent(activity, intent);
        }
    }

    public BaseBundle getBundle() {
        return bundle;
    }

    public boolean isPluginActivity() {
        // True only when the class loader resolved to the host bundle and the host also lists this
        // class name.
        return bundle instanceof HostBundle && isHostComponent();
    }

    private void applyScreenSettings() {
        if (activityInfo == null) {
            return;
        }
        // Orientation is always copied; soft-input mode only when the manifest set one, otherwise
        // the window keeps its current mode.
        activity.setRequestedOrientation(activityInfo.screenOrientation);
        Window w = activity.getWindow();
        if (w != null && activityInfo.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            w.setSoftInputMode(activityInfo.softInputMode);
        }
    }

    private void reportActivityStart() {
        AppUtils.showToast(getBundleKey(bundle.pluginInfo));
    }

    private String getBundleKey(PluginInfo info) {
        return info.packageName + "-" + info.versionName;
    }

    private boolean isHostComponent() {
        HostBundle host = HostBundle.getInstance(HostContext.application);
        return host.hasClass(activity.getClass().getName());
    }

}
