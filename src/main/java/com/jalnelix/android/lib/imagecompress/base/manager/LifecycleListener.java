/*
 * Callbacks a Lifecycle can deliver when its owner starts, stops or is destroyed.
 */
package com.jalnelix.android.lib.imagecompress.base.manager;

public interface LifecycleListener {
    void onStart();
    void onStop();
    void onDestroy();
}
