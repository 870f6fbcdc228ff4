package com.jalnelix.android.lib.imagecompress.base.manager;

import android.app.Fragment;

/**
 * Headless fragment added to a plain Activity, so compress managers follow the activity's
 * lifecycle.
 */
public class CompressManagerFragment extends Fragment {

    private final FragmentLifecycle lifecycle = new FragmentLifecycle();

    public Lifecycle getCompressLifeCycle() {
        return lifecycle;
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycle.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycle.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycle.onDestroy();
    }
}
