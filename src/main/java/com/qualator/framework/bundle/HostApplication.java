/*
 * Makes the application a thin shell that forwards its context lookups, activity starts and
 * init-wait calls to HostApplicationDelegate. It finds that class by name and calls it through
 * reflection, and it never links to it directly. The delegate is created lazily through its static
 * getInstance and cached in one field. Most forwarded calls log failures and return null. The
 * startActivity calls rethrow unchecked exceptions. Startup order matters: the base context is
 * attached, then the patch is applied, then the delegate is set up.
 */
package com.qualator.framework.bundle;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.monitor.IMonitor;
import com.qualator.framework.patch.PatchManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@Export
public class HostApplication extends Application {

    /**
     * Cached delegate instance, filled on first use by getDelegate and shared by all forwarding
     * methods.
     */
    private Object delegate;

    /**
     * Runs after the base context is attached, and before any delegate method is looked up.
     */
    protected void beforeAttach(Context base) {
        try {
            /* Load AsyncTask early, before the patch is applied. */
            Class.forName("android.os.AsyncTask");
        } catch (Exception ignore) {
        }
        /*Applying hot patch first*/
        PatchManager.getInstance(this).apply();
        Method method = getDelegateMethod("beforeAttachBaseContext", Application.class);
        invokeOnDelegate(method, this);
    }

    @Override
    protected final void attachBaseContext(Context base) {
        // This must come first, because the delegate's attachBaseContext reads getBaseContext() to
        // build its config.
        super.attachBaseContext(base);
        this.beforeAttach(base);
        Method method = getDelegateMethod("attachBaseContext", Context.class);
        invokeOnDelegate(method, base);
        // Subclass hook that runs only after the delegate has initialised the framework.
        onAttachContext(base);
    }

    protected void onAttachContext(Context base) {

    }

    @Override
    public Context getApplicationContext() {
        Context context = super.getApplicationContext();
        // When the base context reports no application context, the application itself is
        // returned, so this override never yields null.
        return context == null ? this : context;
    }

    @Override
    public Resources getResources() {
        // Yields null if the method lookup or the call fails, since invokeOnDelegate logs and
        // swallows those errors.
        return (Resources) invokeOnDelegate(getDelegateMethod("getResources"));
    }

    @Override
    public AssetManager getAssets() {
        return (AssetManager) invokeOnDelegate(getDelegateMethod("getAssets"));
    }

    @Override
    public Object getSystemService(String name) {
        Method method = getDelegateMethod("getSystemService", String.class);
        return invokeOnDelegate(method, name);
    }

    @Override
    public Resources.Theme getTheme() {
        return (Resources.Theme) invokeOnDelegate(getDelegateMethod("getTheme"));
    }

    @Override
    public void startActivity(Intent intent) {
        Method method = getDelegateMethod("startActivity", Intent.class);
        // Uses the rethrowing path so that a RuntimeException or Error from the real start reaches
        // the caller instead of being only logged.
        invokeOnDelegateRethrowing(method, intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        Method method = getDelegateMethod("startActivity", Intent.class, Bundle.class);
        invokeOnDelegateRethrowing(method, intent, options);
    }

    public final void waitForInit(Runnable task, long timeout) {
        // The long parameter is matched as primitive long.class, and the boxed argument is unboxed
        // by reflection.
        invokeOnDelegate(getDelegateMethod("waitForInit", Runnable.class, long.class), task, timeout);
    }

    public final void waitForInit() {
        invokeOnDelegate(getDelegateMethod("waitForInit"));
    }

    public final void waitForInit(long maxWaitTime) {
        invokeOnDelegate(getDelegateMethod("waitForInit", long.class), maxWaitTime);
    }

    public final boolean isInMainProcess(Context context) {
        return (boolean) invokeOnDelegate(getDelegateMethod("isInMainProcess", Context.class), context);
    }

    public String[] getPackagePrefix() {
        return (String[]) invokeOnDelegate(getDelegateMethod("getPackagePrefix"));
    }

    public final Bundle getData() {
        return (Bundle) invokeOnDelegate(getDelegateMethod("getData"));
    }

    public String getMainActivityName() {
        return (String) invokeOnDelegate(getDelegateMethod("getMainActivityName"));
    }

    public boolean isInitCompleted() {
        // The delegate exposes this check under the name hasInitFinished.
        return (boolean) invokeOnDelegate(getDelegateMethod("hasInitFinished"));
    }

    /**
     * Double-checked creation under the application's monitor, so the delegate's getInstance runs
     * once per instance unless it returns null.
     */
    private Object getDelegate() {
        if (delegate == null) {
            synchronized (this) {
                if (delegate == null) {
                    Method method = getDelegateMethod("getInstance", HostApplication.class);
                    delegate = invokeStaticMethod(method, this);
                }
            }
        }
        return delegate;
    }

    private Object invokeOnDelegate(Method method, Object... args) {
        Object delegate = getDelegate();
        return invokeMethod(delegate, method, args);
    }

    /**
     * Unlike invokeMethod, this unwraps InvocationTargetException and rethrows unchecked causes as
     * they are. Checked causes and reflection failures are only logged.
     */
    private void invokeOnDelegateRethrowing(Method method, Object... args) {
        Object target = getDelegate();
        if (target == null || method == null) {
            return;
        }
        try {
            method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            Log.e("plugin", "invoke method[" + method.getName() + "]error", e);
        } catch (Exception e) {
            Log.e("plugin", "invoke method[" + method.getName() + "]error", e);
        }
    }

    private Method getDelegateMethod(String name, Class<?>... args) {
        // The method is not cached; each call resolves the class and method again.
        return findMethod("com.qualator.framework.bundle.HostApplicationDelegate", name, args);
    }

    protected Object invokeMethod(Object target, Method method, Object... args) {
        Object ret = null;
        // A null target or method means an earlier lookup failed, so null is returned without
        // invoking.
        if (target == null || method == null) {
            return ret;
        }
        try {
            ret = method.invoke(target, args);
        } catch (Exception e) {
            Log.e("plugin", "invoke method[" + method.getName() + "]error", e);
        }
        return ret;
    }

    protected Object invokeStaticMethod(Method method, Object... args) {
        Object ret = null;
        if (method == null) {
            return ret;
        }
        try {
            ret = method.invoke(null, args);
        } catch (Exception e) {
            Log.e("plugin", "invoke static method[" + method.getName() + "]error", e);
        }
        return ret;
    }

    /**
     * Uses getMethod, so only public methods with exactly these parameter types are found. Any
     * failure is logged and gives null.
     */
    protected Method findMethod(String className, String methodName, Class<?>... paramterTypes) {
        Method method = null;
        try {
            Class clazz = Class.forName(className);
            method = clazz.getMethod(methodName, paramterTypes);
        } catch (Exception e) {
            Log.e("plugin", "get method[" + methodName + "]error", e);
        }
        return method;
    }

    /**
     * Feeds the debuggable flag of the framework config built by the delegate.
     */
    public boolean isDebug() {
        return false;
    }

    /**
     * The returned monitor is passed to the framework config, and may be null.
     */
    protected IMonitor getMonitor() {
        return null;
    }

    /**
     * Called by the delegate when installed bundle information has been collected.
     */
    public void onPrepareInstallBundle() {

    }
}
