/*
 * A Lifecycle that never notifies anyone: it accepts listeners and drops them, so nothing is ever
 * delivered.
 */
package com.jalnelix.android.lib.imagecompress.base.manager;

public class ApplicationLifecycle implements Lifecycle {

    @Override
    public void addListener(LifecycleListener lifecycleListener) {
        // ignore
    }

    @Override
    public void removeListener(LifecycleListener lifecycleListener) {
        // ignore
    }
}
