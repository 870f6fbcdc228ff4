/*
 * Lazily created singleton that owns the one LifecycleDispatcher and registers it with the
 * Application when it is built. Watchers are added through it.
 */
package com.jalnelix.android.lib.lifecycle.app;

import android.app.Application;

import com.jalnelix.android.lib.lifecycle.listener.LifecycleWatcher;

public class LifecycleManager {

  /**
   * Volatile so the double-checked read in getInstance never sees a partly constructed manager.
   */
  private static volatile LifecycleManager instance;

  private final LifecycleDispatcher dispatcher;

  private LifecycleManager(Application application) {
    dispatcher = new LifecycleDispatcher(application);
    dispatcher.register();
  }

  LifecycleDispatcher getDispatcher() {
    return dispatcher;
  }

  /**
   * The application argument is used only by the call that creates the instance; later calls
   * return that instance regardless of what they pass.
   */
  public static LifecycleManager getInstance(Application application) {
    if (instance == null) {
      synchronized (LifecycleManager.class) {
        if (instance == null) {
          instance = new LifecycleManager(application);
        }
      }
    }
    return instance;
  }

  public void addWatcher(LifecycleWatcher watcher) {
    synchronized (dispatcher) {
      dispatcher.addWatcher(watcher);
    }
  }

}
