/*
 * Factory for IHunterFactory in which each create overload returns a new GlideHunter wrapping the
 * given context, activity or fragment. It can be passed to ImageHunter.init, which uses it only
 * when no factory was installed automatically.
 */
package com.qualator.lib.imagehunter.glidehunter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.qualator.lib.imagehunter.interfaces.IHunter;
import com.qualator.lib.imagehunter.interfaces.IHunterFactory;

public class GlideHunterFactory implements IHunterFactory {
    @Override
    public IHunter create(Context context) {
        return new GlideHunter(context);
    }

    @Override
    public IHunter create(Activity activity) {
        return new GlideHunter(activity);
    }

    @Override
    public IHunter create(FragmentActivity activity) {
        return new GlideHunter(activity);
    }

    @Override
    public IHunter create(Fragment fragment) {
        return new GlideHunter(fragment);
    }

    @Override
    public IHunter create(androidx.fragment.app.Fragment fragment) {
        return new GlideHunter(fragment);
    }

}
