/*
 * One process-wide instance tracks the top activity through create, resume and destroy events.
 * Registering twice is ignored, and readers get null once the activity is gone or has been
 * collected.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity on top (the last one created or resumed), for the account dialogs and the
 * app_status context field. Registered on the application by {@link ThorManager#init}.
 */
final class ThorLifecycleCompat implements Application.ActivityLifecycleCallbacks {

    private static final ThorLifecycleCompat INSTANCE = new ThorLifecycleCompat();

    /**
     * Weak, so holding the top activity never keeps it from being collected.
     */
    private WeakReference<Activity> topActivity;
    private boolean registered;

    static ThorLifecycleCompat getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized together with the flag, so repeated init calls add the listener only once.
     */
    synchronized void register(Application application) {
        if (!registered) {
            application.registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    Activity getTopActivity() {
        return topActivity == null ? null : topActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is still the tracked one, so destroying a
        // background activity keeps the current top.
        if (getTopActivity() == activity) {
            topActivity = null;
        }
    }
}
