/*
 * Target that receives a Drawable, with or without an ImageView. Every callback is an empty method
 * that a subclass can override.
 */
package com.qualator.lib.imagehunter.impl;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class DrawableTarget extends BaseViewTarget<ImageView, Drawable> {

    /**
     * Leaves the view null for loads that are not bound to an ImageView, so getView returns null.
     */
    public DrawableTarget() {
        super(null);
    }

    public DrawableTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onLoadStarted(Object model, Drawable placeholder) {

    }

    @Override
    public void onLoadFailed(Object model, Drawable errorDrawable) {

    }

    @Override
    public void onLoadCanceled(Object model, Drawable placeholder) {

    }

    @Override
    public void onLoadCompleted(Object model, Drawable resource) {

    }
}
