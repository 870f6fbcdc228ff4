/*
 * Fans activity and fragment lifecycle callbacks out to registered receivers. Activity callbacks
 * arrive from the Application once register() has run. Fragment callbacks arrive when
 * LifecycleFragment calls the FragmentCallbacks returned by getCallbacks(). Both paths end in the
 * inner forwarder, which wraps the callback's arguments in a fresh Parameter and hands one
 * LifecycleState event to every watcher and then every listener. Each receiver list is guarded by
 * its own lock and copied before iteration, so dispatch never runs while holding a lock.
 */
package com.jalnelix.android.lib.lifecycle.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.lifecycle.listener.LifecycleListener;
import com.jalnelix.android.lib.lifecycle.listener.LifecycleWatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class LifecycleDispatcher {

  /**
   * Target of register(); kept so that activity callbacks can be hooked up after construction.
   */
  private final Application application;

  /**
   * Single forwarder that serves both as the Application's activity callback and as the fragment
   * callback target.
   */
  private final CallbackForwarder forwarder;

  /**
   * Guarded by its own monitor; insertion order is the order in which watchers are notified.
   */
  private final ArrayList<LifecycleWatcher> watchers = new ArrayList<>();

  /**
   * Guarded by its own monitor; listeners are always notified after all watchers for the same
   * event.
   */
  private final ArrayList<LifecycleListener> listeners = new ArrayList<>();

  public LifecycleDispatcher(Application application) {
    this.application = application;
    // The forwarder is created here but is not wired to the Application until register() is
    // called.
    forwarder = new CallbackForwarder(this);
  }

  /**
   * Thread-safe; adding a watcher that is already present (by equals) is a no-op, so each watcher
   * is notified once per event.
   */
  public void addWatcher(LifecycleWatcher watcher) {
    synchronized (watchers) {
      if (!watchers.contains(watcher)) {
        watchers.add(watcher);
      }
    }
  }

  /**
   * Activity events flow only after this call. Fragment events go through getCallbacks() and do
   * not depend on it.
   */
  public void register() {
    application.registerActivityLifecycleCallbacks(forwarder);
  }

  /**
   * Returns a copy taken under the lock. A watcher added during a dispatch therefore causes no
   * concurrent-modification error and first hears the next event.
   */
  private List<LifecycleWatcher> getWatchers() {
    synchronized (watchers) {
      return new ArrayList<>(watchers);
    }
  }

  /**
   * Returns the forwarder as FragmentCallbacks; LifecycleFragment pushes every fragment event
   * through this object.
   */
  FragmentCallbacks getCallbacks() {
    return forwarder;
  }

  /**
   * Returns a snapshot copy taken under the lock, for the same reason as getWatchers.
   */
  private List<LifecycleListener> getListeners() {
    synchronized (listeners) {
      return new ArrayList<>(listeners);
    }
  }


  // Turns activity and fragment callbacks into state events for watchers and listeners.
  private static final class CallbackForwarder implements Application.ActivityLifecycleCallbacks, FragmentCallbacks {

    /**
     * Weak reference: once the forwarder is registered with the Application, it does not by itself
     * keep the dispatcher reachable. Each dispatch resolves it again with get().
     */
    private final WeakReference<LifecycleDispatcher> dispatcher;

    public CallbackForwarder(LifecycleDispatcher dispatcher) {
      this.dispatcher = new WeakReference<>(dispatcher);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      // Each callback builds a new Parameter, so values from one event never carry into another.
      // Only the keys relevant to that callback are set.
      Parameter parameter = new Parameter();
      parameter.putValue(Parameter.Key.SaveInstanceState, savedInstanceState);
      dispatchActivityState(LifecycleState.OnCreate, activity, parameter);
    }

    @Override
    public void onActivityStarted(Activity activity) {
      Parameter parameter = new Parameter();
      dispatchActivityState(LifecycleState.OnStart, activity, parameter);
    }

    @Override
    public void onActivityResumed(Activity activity) {
      Parameter parameter = new Parameter();
      dispatchActivityState(LifecycleState.OnResume, activity, parameter);
    }

    @Override
    public void onActivityPaused(Activity activity) {
      Parameter parameter = new Parameter();
      dispatchActivityState(LifecycleState.OnPause, activity, parameter);
    }

    @Override
    public void onActivityStopped(Activity activity) {
      Parameter parameter = new Parameter();
      dispatchActivityState(LifecycleState.OnStop, activity, parameter);
    }

    /**
     * The same SaveInstanceState key carries the outgoing Bundle here and the restored Bundle in
     * onActivityCreated; the LifecycleState tells which one it is.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      Parameter parameter = new Parameter();
      parameter.putValue(Parameter.Key.SaveInstanceState, outState);
      dispatchActivityState(LifecycleState.OnSaveInstanceState, activity, parameter);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
      Parameter parameter = new Parameter();
      dispatchActivityState(LifecycleState.OnDestroy, activity, parameter);
    }

    /**
     * Both attach overloads map to OnAttach. Receivers tell them apart by whether the Activity or
     * the Context key was filled.
     */
    @Override
    public void onFragmentAttachActivity(Fragment fragment, Activity activity) {
      Parameter parameter = new Parameter();
      parameter.putValue(Parameter.Key.Activity, activity);
      dispatchFragmentState(LifecycleState.OnAttach, fragment, parameter);
    }

    @Override
    public void onFragmentAttachContext(Fragment fragment, Context context) {
      Parameter parameter = new Parameter();
      parameter.putValue(Parameter.Key.Context, context);
      dispatchFragmentState(LifecycleState.OnAttach, fragment, parameter);
    }

    @Override
    public void onFragmentCreate(Fragment fragment, Bundle savedInstanceState) {
      Parameter parameter = new Parameter();
      parameter.putValue(Parameter.Key.SaveInstanceState, savedInstanceState);
      dispatchFragmentState(LifecycleState.OnCreate, fragment, parameter);
    }

    /**
     * Only the inputs to view creation are passed; the created View itself is not part of the
     * event.
     */
    @Override
    public void onFragmentCreateView(Fragment fragment, LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState) {
      Parameter parameter = new Parameter();
      parameter.putValue(Parameter.Key.Inflater, inflater);
      parameter.putValue(Parameter.Key.Container, container);
      parameter.putValue(Parameter.Key.SaveInstanceState, savedInstanceState);
      dispatchFragmentState(LifecycleState.OnCreateView, fragment, parameter);
    }

    @Override
    public void onFragmentActivityCreated(Fragment fragment, Bundle savedInstanceState) {
      Parameter parameter = new Parameter();
      parameter.putValue(Parameter.Key.SaveInstanceState, savedInstanceState);
      dispatchFragmentState(LifecycleState.OnActivityCreated, fragment, parameter);
    }

    @Override
    public void onFragmentSaveInstanceState(Fragment fragment, Bundle outState) {
      Parameter parameter = new Parameter();
      parameter.putValue(Parameter.Key.SaveInstanceState, outState);
      dispatchFragmentState(LifecycleState.OnSaveInstanceState, fragment, parameter);
    }

    @Override
    public void onFragmentStart(Fragment fragment) {
      Parameter parameter = new Parameter();
      dispatchFragmentState(LifecycleState.OnStart, fragment, parameter);
    }

    @Override
    public void onFragmentStop(Fragment fragment) {
      Parameter parameter = new Parameter();
      dispatchFragmentState(LifecycleState.OnStop, fragment, parameter);
    }

    @Override
    public void onFragmentResume(Fragment fragment) {
      Parameter parameter = new Parameter();
      dispatchFragmentState(LifecycleState.OnResume, fragment, parameter);
    }

    @Override
    public void onFragmentPause(Fragment fragment) {
      Parameter parameter = new Parameter();
      dispatchFragmentState(LifecycleState.OnPause, fragment, parameter);
    }

    @Override
    public void onFragmentDestroyView(Fragment fragment) {
      Parameter parameter = new Parameter();
      dispatchFragmentState(LifecycleState.OnDestroyView, fragment, parameter);
    }

    @Override
    public void onFragmentDestroy(Fragment fragment) {
      Parameter parameter = new Parameter();
      dispatchFragmentState(LifecycleState.OnDestroy, fragment, parameter);
    }

    @Override
    public void onFragmentDetach(Fragment fragment) {
      Parameter parameter = new Parameter();
      dispatchFragmentState(LifecycleState.OnDetach, fragment, parameter);
    }

    /**
     * The int codes are autoboxed to Integer when stored in the Parameter map.
     */
    @Override
    public void onFragmentActivityResult(Fragment fragment, int requestCode, int resultCode,
        Intent data) {
      Parameter parameter = new Parameter();
      parameter.putValue(Parameter.Key.RequestCode, requestCode);
      parameter.putValue(Parameter.Key.ResultCode, resultCode);
      parameter.putValue(Parameter.Key.IntentData, data);
      dispatchFragmentState(LifecycleState.OnActivityResult, fragment, parameter);
    }

    @Override
    public void onFragmentConfigurationChanged(Fragment fragment, Configuration newConfig) {
      Parameter parameter = new Parameter();
      parameter.putValue(Parameter.Key.Configuration, newConfig);
      dispatchFragmentState(LifecycleState.OnConfigurationChanged, fragment, parameter);
    }

    /**
     * Notifies watchers first and then listeners, each in list order. The one Parameter instance
     * is shared by all of them, so a value a receiver puts into it is seen by those notified
     * later.
     */
    private void dispatchActivityState(LifecycleState state, Activity activity,
        Parameter parameter) {
      // get() is called separately for each loop, and each loop iterates a snapshot rather than
      // the live list.
      for (LifecycleWatcher watcher : dispatcher.get().getWatchers()) {
        watcher.onActivityState(state, activity, parameter);
      }
      for (LifecycleListener listener : dispatcher.get().getListeners()) {
        listener.onActivityState(state, activity, parameter);
      }
    }

    /**
     * Fragment counterpart of dispatchActivityState with the same ordering and the same sharing of
     * one Parameter.
     */
    private void dispatchFragmentState(LifecycleState state, Fragment fragment, Parameter parameter) {
      for (LifecycleWatcher watcher : dispatcher.get().getWatchers()) {
        watcher.onFragmentState(state, fragment, parameter);
      }
      for (LifecycleListener listener : dispatcher.get().getListeners()) {
        listener.onFragmentState(state, fragment, parameter);
      }
    }
  }
}
