/*
 * Callbacks for the stages of a load; each gets the model, plus either a placeholder or error
 * Drawable or the loaded resource of type R.
 */
package com.qualator.lib.imagehunter.interfaces;

import android.graphics.drawable.Drawable;

public interface ITarget<R> {

    void onLoadStarted(Object model, Drawable placeholder);

    void onLoadFailed(Object model, Drawable errorDrawable);

    void onLoadCanceled(Object model, Drawable placeholder);

    void onLoadCompleted(Object model, R resource);

}
