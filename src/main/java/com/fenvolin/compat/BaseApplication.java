/*
 * Tracks every activity of the app through one Application.ActivityLifecycleCallbacks dispatcher
 * registered in onCreate. It keeps weak references in launch order, a per-class list for the
 * InstanceLimit annotation, and two counters: created activities and started activities. When a
 * counter leaves zero or returns to zero, the registered CrossActivityLifecycleCallback listeners
 * are told. For the started counter, a package-local broadcast also reports whether the app went
 * to the background. Each change to the launch list broadcasts the new activity count, and
 * listeners that register late get onCreated and onStarted replayed on the main thread.
 */
package com.fenvolin.compat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.Globals;
import com.fenvolin.annotation.InstanceLimit;
import com.qualator.framework.bundle.HostApplication;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseApplication extends HostApplication {

    /**
     * Broadcast action sent each time the started-activity count reaches zero or leaves zero;
     * EXTRA_LIFE_STATUS carries true for background and false for foreground.
     */
    public static final String ACTION_APPLICATION_LIFE_CYCLE_CHANGE = "com.qualator.APP_LIFE_CYCLE";

    public static final String EXTRA_LIFE_STATUS = "life_status";

    /**
     * Broadcast action sent after every add to or removal from launchedActivities, with
     * EXTRA_ACTIVITY_COUNT holding the list size at that moment.
     */
    public static final String ACTION_ACTIVITY_LIST_CHANGE = "com.qualator.ACTIVITY_LIST_CHANGE";

    public static final String EXTRA_ACTIVITY_COUNT = "activity_count";

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whatever thread
     * posts it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Copy-on-write, so the dispatcher's loops over this list are not disturbed if listeners
     * register or unregister while an event is being delivered.
     */
    private final List<CrossActivityLifecycleCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Number of activities between onActivityCreated and onActivityDestroyed; listeners only hear
     * about its 0 to 1 and 1 to 0 transitions.
     */
    private final AtomicInteger createdCount = new AtomicInteger();
    /**
     * Number of activities between onActivityStarted and onActivityStopped; a value of 0 means
     * every activity of the app is stopped.
     */
    private final AtomicInteger startedCount = new AtomicInteger();
    /**
     * Activity passed to listeners when CallbackRunnable replays events; it is assigned in
     * onActivityCreated to each new activity and in onActivityDestroyed to the newest remaining one.
     */
    private WeakReference<Activity> lastCreatedActivity;
    /**
     * Kept in creation order, so the last entry is the newest activity; the references are weak so
     * this list never keeps a destroyed activity in memory.
     */
    private List<WeakReference<Activity>> launchedActivities = new CopyOnWriteArrayList<>();

    /**
     * 按Activity类记录实例，用于InstanceLimit限制
     */
    private Map<Class, List<WeakReference<Activity>>> activityInstances = new ConcurrentHashMap<>();

    /**
     * Always enqueues r and never runs it inline, even when called on the UI thread.
     */
    public static void runOnUiThread(Runnable r) {
        mainHandler.post(r);
    }

    /**
     * Returns true only if a running-process entry has this process's pid and a name equal to the
     * package name, which is the default name of the main process; a null process list or any
     * other exception is printed and yields false.
     */
    public static boolean isMainProcess(Context context) {
        try {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String mainProcessName = context.getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * A null callback is ignored. The replays are posted rather than called directly, so even on
     * the UI thread they run after the current message, and the FIFO queue delivers onCreated
     * before onStarted.
     */
    public void registerCrossActivityLifecycleCallback(CrossActivityLifecycleCallback callback) {
        if (callback == null) {
            new RuntimeException("registerCrossActivityLifecycleCallback must not be null").fillInStackTrace();
            return;
        }
        callbacks.add(callback);
        //已有Activity创建/启动时，补发对应事件
        if (createdCount.get() > 0) {
            mainHandler.post(new CallbackRunnable(this, callback, "onCreated"));
        }

        if (startedCount.get() > 0) {
            mainHandler.post(new CallbackRunnable(this, callback, "onStarted"));
        }
    }

    /**
     * A replay that was already posted for this listener still runs, because CallbackRunnable
     * holds its own reference to the listener.
     */
    public void unregisterCrossActivityLifecycleCallback(CrossActivityLifecycleCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Reports app-wide transitions rather than per-activity events: onCreated and onDestroyed mark
     * the first activity created and the last one destroyed, onStarted and onStopped the first
     * started and the last stopped, while onPostCreated fires for every activity.
     */
    public interface CrossActivityLifecycleCallback {
        void onCreated(Activity activity);

        void onPostCreated(Activity activity);

        void onDestroyed(Activity activity);

        void onStarted(Activity activity);

        void onStopped(Activity activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getBaseContext();
        try {
            // Reflection writes the versionName from PackageManager into Globals' static field
            // named c; any failure, such as a missing field, is printed and skipped, so lifecycle
            // tracking below is still registered.
            Field versionField = Globals.class.getDeclaredField("c");
            versionField.setAccessible(true);
            String version = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
            versionField.set(null, version);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registered once here, before any activity exists, so the counters begin at zero in step
        // with the real activities.
        registerActivityLifecycleCallbacks(new ActivityLifecycleDispatcher(BaseApplication.this));
    }

    /**
     * 返回最上层的Activity
     */
    public Activity getTopActivity() {
        // addActivity appends, so the newest entry is at the end; returns null for an empty list
        // or when that entry's activity has been collected.
        int count = launchedActivities.size();
        if (launchedActivities != null && count > 0) {

            if (launchedActivities.get(count - 1) != null) {
                return launchedActivities.get(count - 1).get();
            }
        }
        return null;
    }

    /**
     * finish所有类名与activityName不同的Activity
     *
     * @param activityName
     */
    public void showActivity(String activityName) {
        // Compares against getLocalClassName, which drops the package prefix when the activity
        // lives under the app's package, so activityName must use that form; with a null name
        // every live activity is finished.
        for (WeakReference<Activity> weakReference : launchedActivities) {
            if (weakReference.get() != null) {
                Activity activity = weakReference.get();
                if (activity != null && !TextUtils.equals(activityName, activity.getLocalClassName())) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Called from onActivityCreated; every add is followed by a count broadcast.
     */
    private void addActivity(Activity activity) {
        if (activity != null) {
            launchedActivities.add(new WeakReference<>(activity));
            broadcastActivityListChange();
        }
    }

    /**
     * setPackage limits delivery to receivers in this app's own package.
     */
    private void broadcastActivityListChange() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.setAction(ACTION_ACTIVITY_LIST_CHANGE);
        broadcastIntent.putExtra(EXTRA_ACTIVITY_COUNT, launchedActivities.size());
        sendBroadcast(broadcastIntent);
    }

    /**
     * background is true when the last started activity stopped and false when the first one
     * started.
     */
    private void broadcastAppLifeCycle(boolean background) {
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction(ACTION_APPLICATION_LIFE_CYCLE_CHANGE);
        intent.putExtra(EXTRA_LIFE_STATUS, background);
        sendBroadcast(intent);
    }

    /**
     * Compares by identity and removes at most one entry; the count broadcast is sent only when
     * something was actually removed.
     */
    private void removeActivity(Activity activity) {
        Activity a;
        for (WeakReference<Activity> weakReference : launchedActivities) {
            if (weakReference == null) continue;
            a = weakReference.get();
            if (a != null && activity != null && a == activity) {
                launchedActivities.remove(weakReference);
                broadcastActivityListChange();
                break;
            }
        }
    }

    public int getLaunchedActivityCount() {
        return launchedActivities.size();
    }

    /**
     * Returns the live internal list, not a copy, so changes made by callers alter what
     * getTopActivity and the count broadcasts see.
     */
    public List<WeakReference<Activity>> getLaunchedActivityList() {
        return launchedActivities;
    }

    public boolean isMultiDex() {
        return false;
    }

    /**
     * Ends the process at once; no lifecycle callbacks or broadcasts from this class run after it.
     */
    public void exit() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Turns the framework's per-activity callbacks into the counters, lists, broadcasts and
     * listener calls kept on the application.
     */
    class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {

        final BaseApplication app;

        ActivityLifecycleDispatcher(BaseApplication app) {
            this.app = app;
        }

        @Override
        public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
            // Keeps the data URI of the latest launching intent that carries one, along with the
            // time it was seen; intents without data leave both fields as they were. Android only
            // calls this hook from API level 29.
            if(activity.getIntent() != null && activity.getIntent().getData() != null) {
                preCreatedIntentData = activity.getIntent().getDataString();
                preCreatedTimeMs = System.currentTimeMillis();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            WeakReference<Activity> weakActivity = new WeakReference<Activity>(activity);

            // 挂上限制
            enforceInstanceLimit(activity);

            app.addActivity(activity);
            app.lastCreatedActivity = weakActivity;
            // getAndIncrement returns the old value, so this branch runs only when the count was
            // 0: the first activity moves it 0 to 1 and notifies listeners, while a second
            // activity moves it 1 to 2 and does not.
            if (app.createdCount.getAndIncrement() == 0 && !app.callbacks.isEmpty()) {
                for (CrossActivityLifecycleCallback callback : app.callbacks) {
                    callback.onCreated(activity);
                }
            }
        }

        @Override
        public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
            // Unlike the other hooks, this reaches listeners for every activity, not only at a
            // count transition.
            if (!app.callbacks.isEmpty()) {
                for (CrossActivityLifecycleCallback callback : app.callbacks) {
                    callback.onPostCreated(activity);
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Moving between two activities keeps the count above zero, because the new activity
            // starts before the old one stops: A started gives 1, B starts gives 2, A stops gives
            // 1, so no background or foreground event fires.
            if (app.startedCount.getAndIncrement() == 0 ) {
                app.broadcastAppLifeCycle(false);
                if (!app.callbacks.isEmpty()) {
                    for (CrossActivityLifecycleCallback callback : app.callbacks) {
                        callback.onStarted(activity);
                    }
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Reaching zero sends the background broadcast even when no listeners are registered.
            if (app.startedCount.decrementAndGet() == 0) {
                app.broadcastAppLifeCycle(true);
                if (!app.callbacks.isEmpty()) {
                    for (CrossActivityLifecycleCallback callback : app.callbacks) {
                        callback.onStopped(activity);
                    }
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Both lists are cleared of this activity before listeners hear about the last
            // destroy, so a listener no longer finds it in either one.
            removeInstance(activity);
            app.removeActivity(activity);
            app.lastCreatedActivity = new WeakReference<Activity>(app.getTopActivity());
            if (app.createdCount.decrementAndGet() == 0 && !app.callbacks.isEmpty()) {
                for (CrossActivityLifecycleCallback callback : app.callbacks) {
                    callback.onDestroyed(activity);
                }
            }
        }

    }

    /**
     * One-shot replay of a single named event to one listener; the name selects the method to
     * call, and names other than the four handled do nothing.
     */
    class CallbackRunnable implements Runnable {

        final BaseApplication app;

        public CallbackRunnable(BaseApplication app, CrossActivityLifecycleCallback callback, String eventName) {
            this.app = app;
            this.callback = callback;
            this.eventName = eventName;
        }

        private CrossActivityLifecycleCallback callback;
        private String eventName;

        @Override
        public void run() {
            // Reads lastCreatedActivity when it runs, not when it was posted, and does nothing if
            // that field is unset or its activity has been collected.
            if (this.app.lastCreatedActivity != null) {
                Activity activity = this.app.lastCreatedActivity.get();
                if (activity != null && callback != null) {
                    if ("onCreated".equals(eventName)) {
                        callback.onCreated(activity);
                    } else if ("onStarted".equals(eventName)) {
                        callback.onStarted(activity);
                    } else if ("onStopped".equals(eventName)) {
                        callback.onStopped(activity);
                    } else if ("onDestroyed".equals(eventName)) {
                        callback.onDestroyed(activity);
                    }
                }
            }
            // Drops the references after the first run so the finished runnable does not keep the
            // listener alive; a second run would then call nothing.
            callback = null;
            eventName = null;
        }

    }

    /**
     * 限制指定Activity启动数量
     */
    private void enforceInstanceLimit(Activity activity) {
        // A limit of zero or less turns tracking off. For example, with value 2 and tracked [A1,
        // A2], creating A3 finishes A1 and the list becomes [A1, A2, A3] until A1's destroy
        // callback removes it.
        Class activityClass = activity.getClass();
        if (activityClass.isAnnotationPresent(InstanceLimit.class)) {
            InstanceLimit anno = (InstanceLimit) activityClass.getAnnotation(InstanceLimit.class);
            int limit = anno.value();
            // Locking the application makes the lookup, the size check and the add for one class a
            // single step.
            synchronized (this) {
                if (limit > 0) {
                    List<WeakReference<Activity>> instances = activityInstances.get(activityClass);
                    if (instances == null) {
                        instances = new CopyOnWriteArrayList<>();
                        activityInstances.put(activityClass, instances);
                    }
                    // The finished instance stays in the list until its onActivityDestroyed runs
                    // removeInstance, so the size can briefly exceed limit.
                    if (instances.size() >= limit) {
                        //finish第一个
                        WeakReference<Activity> weakRef = instances.get(0);
                        if (weakRef.get() != null){
                            weakRef.get().finish();
                            Log.e("BaseApplication","activity finish because instanceLimit");
                        }
                    }
                    instances.add(new WeakReference<>(activity));
                }
            }
        }
    }

    /**
     * 移除Activity实例
     */
    private void removeInstance(Activity activity) {
        // Only the list for the activity's exact runtime class is searched, and at most one
        // identical entry is removed; classes never tracked have no list and are skipped.
        Class activityClass = activity.getClass();
        List<WeakReference<Activity>> instances = activityInstances.get(activityClass);
        synchronized (this) {
            if (instances != null) {
                for (WeakReference<Activity> weakRef : instances) {
                    if (weakRef == null) {
                        continue;
                    }
                    if (weakRef.get() == activity) {
                        Log.e("BaseApplication","activity remove because onActivityDestroyed:"+ activity.getClass().getName());
                        instances.remove(weakRef);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Set in onCreate from getBaseContext.
     */
    private Context appContext;
    /**
     * Written only by onActivityPreCreated and never cleared, so the getters below return the most
     * recent launch that carried intent data.
     */
    private String preCreatedIntentData;
    private long preCreatedTimeMs;

    public String getmPreCreatedIntentData() {
        return preCreatedIntentData;
    }

    public long getmPreCreatedTimeMs() {
        return preCreatedTimeMs;
    }

}
