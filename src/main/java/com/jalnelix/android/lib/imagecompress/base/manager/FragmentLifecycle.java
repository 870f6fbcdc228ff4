package com.jalnelix.android.lib.imagecompress.base.manager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Lifecycle of a retained compress fragment: the fragment forwards its start, stop and destroy to
 * the listeners added here.
 */
class FragmentLifecycle implements Lifecycle {

    private final Set<LifecycleListener> listeners = new CopyOnWriteArraySet<>();

    @Override
    public void addListener(LifecycleListener lifecycleListener) {
        listeners.add(lifecycleListener);
    }

    @Override
    public void removeListener(LifecycleListener lifecycleListener) {
        listeners.remove(lifecycleListener);
    }

    void onStart() {
        for (LifecycleListener listener : listeners) {
            listener.onStart();
        }
    }

    void onStop() {
        for (LifecycleListener listener : listeners) {
            listener.onStop();
        }
    }

    void onDestroy() {
        for (LifecycleListener listener : listeners) {
            listener.onDestroy();
        }
    }
}
