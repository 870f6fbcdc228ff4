/*
 * Tracks whether the app is in the foreground by counting started activities through the activity
 * lifecycle callbacks, and remembers the most recently resumed activity. When the count leaves
 * zero, it dispatches the "active" init tasks on a worker thread. In the main process it also
 * notifies registered listeners of the foreground change. When the count returns to zero it
 * notifies them of the background change, again only in the main process. Listener calls first
 * wait off the UI thread until all bundles are installed, then run on the main looper.
 */
package com.qualator.framework.init;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.qualator.framework.bundle.BundleManager;
import com.qualator.framework.hack.WebViewResourcePath;
import com.qualator.framework.install.HostContext;
import com.qualator.framework.runtime.AppUtils;
import com.qualator.framework.runtime.TaskExecutor;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppStatusMonitor implements Application.ActivityLifecycleCallbacks, Serializable {

    /**
     * Number of activities between onActivityStarted and onActivityStopped; stopping clamps it at
     * zero, so an unmatched stop cannot drive it negative.
     */
    private int mActiveActivityCount = 0;
    private boolean mIsForeground = false;
    /**
     * True only until the first onActivityStarted, so just the first foreground transition reports
     * isColdStart as true.
     */
    private boolean mIsColdStart = true;
    /**
     * Copy-on-write list, so the notification loops can iterate while listeners are added or
     * removed on other threads.
     */
    private List<AppStatusListener> mListeners = new CopyOnWriteArrayList();
    /**
     * Static and weak, so the last resumed activity can be read from anywhere without keeping it
     * alive.
     */
    private static WeakReference<Activity> mCurrentActivity;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The count rises before the foreground check. If A starts (count 1), then B starts (count
        // 2), then A stops (count 1), only one foreground event fires and no background event
        // fires.
        mActiveActivityCount++;
        if (!mIsForeground) {
            mIsForeground = true;
            onBackgroundToForeground(activity, mIsColdStart);
        }
        // Cleared after every start, whether or not a transition happened, so later transitions
        // report false.
        mIsColdStart = false;
        WebViewResourcePath.initWebViewOnce(activity);
    }

    private void onBackgroundToForeground(final Activity activity, final boolean isColdStart) {
        // The active-runtime tasks are dispatched in every process, unlike the listener calls
        // below.
        executeTaskOfActive();
        //only invoke in main process
        if (AppUtils.isMainProcess(HostContext.application)) {
            // Listeners receive the activity captured at the transition; by the time the posted
            // runnable runs, it may already be stopped.
            executeAfterInstallCompletedInUIThread(new Runnable() {
                @Override
                public void run() {
                    Iterator iterator = mListeners.iterator();
                    while (iterator.hasNext()) {
                        AppStatusListener listener = (AppStatusListener) iterator.next();
                        listener.onForeground(activity, isColdStart);
                    }
                }
            });
        }
    }

    private void executeTaskOfActive() {
        AppUtils.runAsync(new TaskExecutor.LoggedTask(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker until bundles are installed, so that tasks registered by
                // bundles are in the dispatcher before it collects tasks for the active runtime.
                BundleManager.getInstance(HostContext.application).waitAllBundleInstalled();
                InitTaskDispatcher.dispatch(InitTask.TaskRuntime.active);
            }
        }, "executeTaskOfActive"));

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only resume updates the reference; pause and stop never clear it, so getTopActivity can
        // return an activity that is no longer visible.
        mCurrentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only the stop that brings the count to zero switches to background, and the activity
        // passed on is that last stopped one.
        mActiveActivityCount = Math.max(mActiveActivityCount - 1, 0);
        if (mActiveActivityCount == 0) {
            mIsForeground = false;
            onForegroundToBackground(activity);
        }
    }

    private void onForegroundToBackground(final Activity activity) {
        if (AppUtils.isMainProcess(HostContext.application)) {
            executeAfterInstallCompletedInUIThread(new Runnable() {
                @Override
                public void run() {
                    Iterator iterator = mListeners.iterator();
                    while (iterator.hasNext()) {
                        AppStatusListener listener = (AppStatusListener) iterator.next();
                        listener.onBackground(activity);
                    }
                }
            });

        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public void registerAppStatusListener(AppStatusListener listener) {
        // Null listeners are ignored, so the notification loops never call into null.
        if (listener == null) {
            return;
        }
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void unregisterAppStatusListener(AppStatusListener listener) {
        if (listener == null) {
            return;
        }
        // List.remove(Object) drops only the first equal entry, so a listener registered twice
        // stays registered once.
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * The wait for bundle installation runs through AppUtils.runAsync, not on the UI thread. Only
     * afterwards is the runnable posted to the main looper, so listeners run on the UI thread and
     * never before installation finishes.
     */
    private void executeAfterInstallCompletedInUIThread(final Runnable runnable) {
        AppUtils.runAsync(new TaskExecutor.LoggedTask(new Runnable() {
            @Override
            public void run() {
                BundleManager.getInstance(HostContext.context).waitAllBundleInstalled();
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        }, "executeAfterInstallCompletedInUIThread"));
    }

    /**
     * Set as soon as the start/stop transition happens, before the listeners are notified.
     */
    public boolean isAppForeground() {
        return mIsForeground;
    }

    /**
     * Null before any activity has resumed, or once the weakly held activity has been collected.
     */
    public static Activity getTopActivity() {
        if (mCurrentActivity == null) {
            return null;
        }
        return mCurrentActivity.get();
    }

    public interface AppStatusListener {

        void onForeground(Activity activity, boolean isColdStart);

        void onBackground(Activity activity);

    }
}
