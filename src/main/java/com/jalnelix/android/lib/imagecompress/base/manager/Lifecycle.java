/*
 * A registration point for listeners that want start, stop and destroy callbacks.
 */
package com.jalnelix.android.lib.imagecompress.base.manager;

public interface Lifecycle {
    void addListener(LifecycleListener lifecycleListener);
    void removeListener(LifecycleListener lifecycleListener);
}
