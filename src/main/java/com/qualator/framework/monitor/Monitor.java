/*
 * Static facade that forwards each report to one IMonitor, resolved lazily from the install
 * configuration on first use and cached for the process lifetime. Most methods are plain forwards.
 * The patch methods check whether the resolved monitor is an ExtendedMonitor and do nothing
 * otherwise. Callers never need a null check, because a missing monitor is replaced by
 * NoOpMonitor.
 */
package com.qualator.framework.monitor;

import android.content.Intent;

import com.qualator.framework.bundle.PluginInfo;
import com.qualator.framework.install.InstallManager;
import com.qualator.framework.patch.PatchManager;

/**
 * 带统计埋点的日志服务
 */
public final class Monitor {
    /**
     * Set once by currentMonitor and never reset, so a monitor configured after the first report
     * is never picked up.
     */
    private static IMonitor monitor;

    public static void reportDuration(long time) {

        currentMonitor().reportDuration(time);
    }

    public static void reportPluginDuration(String preFix, long cost, PluginInfo bundleInfo) {

        currentMonitor().reportPluginDuration(preFix, cost, bundleInfo);
    }

    // 文本信息上报
    public static void reportMessage(String message) {

        currentMonitor().reportMessage(message);
    }

    public static void reportSpace(IMonitor.SpaceType type, long size) {

        // Integer division truncates bytes to whole megabytes, e.g. 5,500,000 bytes becomes 5371
        // KB and then 5 MB; anything under 1 MB reports 0.
        currentMonitor().reportSpace(type, (int) ((size / 1024) / 1024));
    }

    public static void reportPluginMessage(String message, PluginInfo bundleInfo) {

        currentMonitor().reportPluginMessage(message, bundleInfo);
    }

    public static void reportPluginWarning(String message, PluginInfo bundleInfo) {

        currentMonitor().reportPluginWarning(message, bundleInfo);
    }

    public static void reportInfo(String message) {

        currentMonitor().reportInfo(message);
    }

    public static void reportError(String message) {

        currentMonitor().reportError(message);
    }

    public static void reportVerifyError(IMonitor.VerifyErrorType type, PluginInfo bundleInfo) {

        currentMonitor().reportVerifyError(type, bundleInfo);
    }

    public static void reportException(String message, Exception e) {

        // A null exception is replaced with a placeholder so the monitor always receives a
        // non-null exception.
        e = e == null ? new RuntimeException("unknown") : e;
        currentMonitor().reportException(message, e);
    }

    public static void reportPlugin(PluginInfo bundleInfo) {

        currentMonitor().reportPlugin(bundleInfo);
    }

    public static void reportPair(String message, String value) {

        currentMonitor().reportPair(message, value);
    }

    public static void reportVerbose(String message) {

        currentMonitor().reportVerbose(message);
    }
    public static void reportTrace(String message) {

        currentMonitor().reportTrace(message);
    }

    public static void reportCode(int code) {

        currentMonitor().reportCode(code);
    }

    public static void reportIntent(Intent intent) {

        currentMonitor().reportIntent(intent);
    }

    public static void reportWarning(String message) {

        currentMonitor().reportWarning(message);
    }

    /**
     * 上报日志
     */
    public static void reportDebug(String message) {

        currentMonitor().reportDebug(message);
    }

    public static void reportPatchApplied(PatchManager.PatchInfo patchInfo) {

        // Patch events need the extended contract; with a plain IMonitor or the NoOpMonitor
        // fallback this call has no effect.
        IMonitor monitor = currentMonitor();
        if (monitor instanceof ExtendedMonitor) {
            ((ExtendedMonitor) monitor).reportPatchApplied(patchInfo);
        }
    }

    public static void reportPatchFailure(PatchManager.PatchInfo patchServerInfo, String error) {
        IMonitor monitor = currentMonitor();
        if (monitor instanceof ExtendedMonitor) {
            ((ExtendedMonitor) monitor).reportPatchFailure(patchServerInfo, error);
        }
    }

    public static void reportPatchRollback(PatchManager.PatchInfo patchServerInfo) {
        IMonitor monitor = currentMonitor();
        if (monitor instanceof ExtendedMonitor) {
            ((ExtendedMonitor) monitor).reportPatchRollback(patchServerInfo);
        }
    }

    public static void reportPatchDeleted(PatchManager.PatchInfo patchServerInfo) {
        IMonitor monitor = currentMonitor();
        if (monitor instanceof ExtendedMonitor) {
            ((ExtendedMonitor) monitor).reportPatchDeleted(patchServerInfo);
        }
    }

    public static void reportPatchNotice(String message) {
        IMonitor monitor = currentMonitor();
        if (monitor instanceof ExtendedMonitor) {
            ((ExtendedMonitor) monitor).reportPatchNotice(message);
        }
    }

    public static void reportPatchWarning(String message) {
        IMonitor monitor = currentMonitor();
        if (monitor instanceof ExtendedMonitor) {
            ((ExtendedMonitor) monitor).reportPatchWarning(message);
        }
    }

    public static void reportNotice(String message) {

        currentMonitor().reportNotice(message);
    }

    public static void reportFatal(String message) {

        currentMonitor().reportFatal(message);
    }

    public static void reportThrowable(String message, Throwable throwable) {

        currentMonitor().reportThrowable(message, throwable);
    }

    /**
     * Synchronized so that concurrent first calls resolve and cache a single instance.
     */
    private synchronized static IMonitor currentMonitor() {

        if (monitor != null) {
            return monitor;
        }
        // The install manager must already be initialized with its config, since this runs on the
        // first report from any thread.
        monitor = InstallManager.getInstance().getInitConfig().getMonitor();
        if (monitor == null) {
            // The fallback is cached too, so later reports keep going to the no-op monitor without
            // asking the config again.
            monitor = new NoOpMonitor();
        }
        return monitor;
    }
}
