/*
 * Turns activity lifecycle callbacks into four app-wide signals for listeners. Visible and
 * invisible follow a count of started activities. Foreground and background follow resume and
 * pause, and the flags guard against sending the same signal twice. Start counts are kept per
 * class name, so a stop without a counted start leaves the total unchanged. register must run once
 * the WDUT application is available, and each dispatch loops over a copy of the listener list.
 */
package com.jalnelix.android.lib.ut.core.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jalnelix.android.lib.ut.WDUT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 前后台跟踪器
 */
public class ForegroundTracker {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static ForegroundTracker instance;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * True from an activity's resume until the next pause.
     */
    private boolean resumed = false;
    /**
     * Set when onForeground is sent and cleared when onBackground is sent, so each foreground
     * period is reported once.
     */
    private boolean foregroundNotified = false;
    private List<ForegroundListener> listeners = new ArrayList<>();
    /**
     * Number of started activities as counted here; the change from 0 to 1 means the app became
     * visible.
     */
    private int startedCount = 0;
    /**
     * Per-class start counts; decrementCount uses them to ignore a stop that had no counted start.
     */
    private HashMap<String, Integer> activityCounts;

    private ForegroundTracker() {
        activityCounts = new HashMap<>();
    }

    public static ForegroundTracker getInstance() {
        if (instance == null) {
            synchronized (ForegroundTracker.class) {
                if (instance == null) {
                    instance = new ForegroundTracker();
                }
            }
        }
        return instance;
    }

    public void register() {
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                incrementCount(activity.getClass().getName());
                // incrementCount always returns true, so every start raises the total.
                startedCount++;
                // Only the change from 0 to 1 sends onVisible; later starts send nothing.
                if (startedCount == 1) {
                    List<ForegroundListener> dup = new ArrayList<>(listeners);
                    for (ForegroundListener listener : dup) {
                        if (listener == null) {
                            continue;
                        }
                        listener.onVisible();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumed = false;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumed = true;
                // Moving between two activities resumes the second while the flag is still set, so
                // nothing is sent again.
                if (!foregroundNotified) {
                    foregroundNotified = true;
                    List<ForegroundListener> dup = new ArrayList<>(listeners);
                    for (ForegroundListener listener : dup) {
                        if (listener == null) {
                            continue;
                        }
                        listener.onForeground();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                boolean remove = decrementCount(activity.getClass().getName());
                // startedCount drops only when this class had a counted start.
                if (remove) {
                    startedCount--;
                }
                // Checked after every stop, so a stop that was not counted while the total is
                // already zero sends onInvisible again.
                if (startedCount == 0) {
                    List<ForegroundListener> dup = new ArrayList<>(listeners);
                    for (ForegroundListener listener : dup) {
                        if (listener == null) {
                            continue;
                        }
                        listener.onInvisible();
                    }
                }
                // Example: A pauses, B resumes, then A stops; resumed is true, so no onBackground.
                // If nothing resumes before the stop, onBackground is sent and the flag is
                // cleared.
                if (!resumed && foregroundNotified) {
                    foregroundNotified = false;
                    List<ForegroundListener> dup = new ArrayList<>(listeners);
                    for (ForegroundListener listener : dup) {
                        if (listener == null) {
                            continue;
                        }
                        listener.onBackground();
                    }
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
        // Each call registers a new callback object, so calling register twice doubles every
        // signal.
        WDUT.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * 增加Activity的启动计数
     */
    private boolean incrementCount(String className) {
        int count;
        Integer countInMap = activityCounts.get(className);
        if (countInMap == null) {
            count = 1;
        } else {
            count = countInMap + 1;
        }
        // Example: two instances of the same class started leave its count at 2.
        activityCounts.put(className, count);
        return true;
    }

    /**
     * 减少Activity的启动计数，未计数过则返回false
     */
    private boolean decrementCount(String className) {
        final Integer countInMap = activityCounts.get(className);
        // A missing or zero count returns false and leaves startedCount unchanged.
        if (countInMap == null || countInMap == 0) {
            // not even counted ? bye
            return false;
        }
        int count = countInMap - 1;
        activityCounts.put(className, count);
        return true;
    }

    /**
     * 添加注册监听前后台监听
     */
    public synchronized void addListener(ForegroundListener listener) {
        if (listener == null) {
            return;
        }
        // Duplicates are allowed, so a listener added twice is called twice for each signal.
        listeners.add(listener);
    }

    public interface ForegroundListener {

        void onForeground();

        void onBackground();

        void onVisible();

        void onInvisible();
    }
}
