/*
 * Creates a CompressManager tied to the lifecycle of the caller's screen. A FragmentActivity or
 * Activity gets a tag-looked-up fragment, added if absent, whose lifecycle object is passed to the
 * manager. An Application, or a context of any other type, gets an ApplicationLifecycle, which
 * never notifies. Fragment work always runs on the main thread. A caller on another thread blocks
 * until the main-thread handler has run that work and handed back either the manager or the
 * exception.
 */
package com.jalnelix.android.lib.imagecompress.base.manager;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CompressManagerFactory {

    /**
     * A fixed tag, so a later call on the same fragment manager can find the existing fragment
     * before it adds another.
     */
    private static final String FRAGMENT_TAG = "com.jalnelix.android.lib.imagecompress.base.manager";

    /**
     * Bound to the main looper; runInUI posts fragment work through it.
     */
    private Handler handler;

    public CompressManagerFactory() {
        handler = new Handler(Looper.getMainLooper());
    }

    public CompressManager get(Context context, CompressManager.Config config) {
        if (context == null) {
            throw new IllegalArgumentException("You cannot start a compress on a null context");
        }

        if (config == null) {
            throw new IllegalArgumentException("You cannot start a compress on a null config");
        }

        // FragmentActivity is tested before Activity because it is an Activity subclass that needs
        // the support fragment manager; swapping the order would send it to the platform path.
        if (!(context instanceof Application)) {
            if (context instanceof FragmentActivity) {
                return get((FragmentActivity) context, config);
            } else if (context instanceof Activity) {
                return get((Activity) context, config);
            }
        }

        // Application contexts, and any context that is not an activity, fall through to a manager
        // whose lifecycle never notifies.
        return applicationManagerGet(config);
    }

    public CompressManager get(final FragmentActivity activity, CompressManager.Config config) {
        if (activity == null) {
            throw new IllegalArgumentException("You cannot start a compress on a null activity");
        }

        if (config == null) {
            throw new IllegalArgumentException("You cannot start a compress on a null config");
        }

        return runInUI(new Callback<CompressManager>() {
            @Override
            public CompressManager call() {
                // Checked inside the callback, so the test runs on the main thread right before
                // the fragment manager is used.
                assertNotDestroyed(activity);
                androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
                return supportFragmentGet(fragmentManager, config);
            }
        });
    }

    public CompressManager get(final Activity activity, CompressManager.Config config) {
        if (activity == null) {
            throw new IllegalArgumentException("You cannot start a compress on a null activity");
        }

        if (config == null) {
            throw new IllegalArgumentException("You cannot start a compress on a null config");
        }

        return runInUI(new Callback<CompressManager>() {
            @Override
            public CompressManager call() {
                assertNotDestroyed(activity);
                android.app.FragmentManager fragmentManager = activity.getFragmentManager();
                return fragmentGet(fragmentManager, config);
            }
        });
    }

    /**
     * isDestroyed exists only from API 17, so on older platforms a destroyed activity passes this
     * check.
     */
    private static void assertNotDestroyed(Activity activity) {
        if (Build.VERSION.SDK_INT >= 17) {
            if (activity.isDestroyed()) {
                throw new IllegalArgumentException("You cannot start a compress for a destroyed activity");
            }
        }
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * If the caller is already on the main thread, the callback runs directly. Posting and then
     * waiting there would deadlock, because the main thread would block on a queue that only it
     * can fill.
     */
    private <T> T runInUI(final Callback<T> callback) {
        if (isMainThread()) {
            return callback.call();
        }

        // Carries exactly one item, the result or the exception, from the posted runnable back to
        // the waiting caller.
        final BlockingQueue<Object> queue = new LinkedBlockingQueue<>();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    queue.offer(callback.call());
                } catch (final Exception e) {
                    Exception exception = e;
                    // Checked exceptions become a RuntimeException that carries only the message,
                    // so the waiting side can rethrow them unchecked; the original is printed
                    // here.
                    if (!(e instanceof RuntimeException)) {
                        e.printStackTrace();
                        exception = new RuntimeException(e.getMessage());
                    }
                    queue.offer(exception);
                }
            }
        });

        try {
            Object result = queue.take();
            // A RuntimeException taken from the queue is the main-thread failure, and it is
            // rethrown in the caller's thread.
            if (result instanceof RuntimeException) {
                throw (RuntimeException) result;
            }
            return (T) result;
        } catch (InterruptedException e) {
            // If the wait is interrupted, the caller gets an IllegalStateException instead of a
            // manager.
            throw new IllegalStateException("run on UI Thread failure");
        }
    }

    private SupportCompressManagerFragment getSupportFragment(androidx.fragment.app.FragmentManager fm) {
        SupportCompressManagerFragment current = (SupportCompressManagerFragment) fm.findFragmentByTag
                (FRAGMENT_TAG);
        if (current == null) {
            current = new SupportCompressManagerFragment();
            // commitAllowingStateLoss allows the add even after the activity has saved its state.
            // The commit is scheduled, not immediate, so the fragment is returned before it is
            // attached.
            fm.beginTransaction().add(current, FRAGMENT_TAG).commitAllowingStateLoss();
        }
        return current;
    }

    private CompressManager supportFragmentGet(androidx.fragment.app.FragmentManager fm, CompressManager.Config config) {
        SupportCompressManagerFragment current = getSupportFragment(fm);
        // A new CompressManager is built on each call; only the lifecycle fragment is shared per
        // fragment manager.
        return new CompressManager(config, current.getCompressLifeCycle());
    }

    /**
     * The same lookup-or-add as getSupportFragment, but for the platform fragment manager used by
     * plain activities.
     */
    private CompressManagerFragment getFragment(android.app.FragmentManager fm) {
        CompressManagerFragment current = (CompressManagerFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (current == null) {
            current = new CompressManagerFragment();
            fm.beginTransaction().add(current, FRAGMENT_TAG).commitAllowingStateLoss();
        }
        return current;
    }

    private CompressManager fragmentGet(android.app.FragmentManager fm, CompressManager.Config config) {
        CompressManagerFragment current = getFragment(fm);
        return new CompressManager(config, current.getCompressLifeCycle());
    }

    private CompressManager applicationManagerGet(CompressManager.Config config) {
        return new CompressManager(config, new ApplicationLifecycle());
    }

    /**
     * Work that runInUI runs on the main thread; its return value is what the caller receives.
     */
    private static interface Callback<T> {
        T call();
    }
}
