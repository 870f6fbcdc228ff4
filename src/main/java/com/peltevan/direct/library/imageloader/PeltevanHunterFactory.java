/*
 * The factory that ImageManager passes to ImageHunter.init. Each create overload wraps the
 * argument it receives in a PeltevanGlideHunter, so hunters produced through it apply the
 * private-host header logic.
 */
package com.peltevan.direct.library.imageloader;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.qualator.framework.annotation.Export;
import com.qualator.lib.imagehunter.interfaces.IHunter;
import com.qualator.lib.imagehunter.interfaces.IHunterFactory;

/**
 * Every variant except androidx Fragment returns a PeltevanGlideHunter; the androidx Fragment variant
 * returns null, so callers must handle that.
 */
@Export
public class PeltevanHunterFactory implements IHunterFactory {

    @Override
    public IHunter create(Context context) {
        return new PeltevanGlideHunter(context);
    }

    @Override
    public IHunter create(Activity activity) {
        return new PeltevanGlideHunter(activity);
    }

    @Override
    public IHunter create(FragmentActivity fragmentActivity) {
        return new PeltevanGlideHunter(fragmentActivity);
    }

    /**
     * This overload takes the framework android.app.Fragment, which is a different type from the
     * androidx Fragment handled below.
     */
    @Override
    public IHunter create(Fragment fragment) {
        return new PeltevanGlideHunter(fragment);
    }

    @Override
    public IHunter create(androidx.fragment.app.Fragment fragment) {
        return null;
    }
}
