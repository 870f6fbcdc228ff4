/*
 * Target that receives the loaded image as a File, with or without an ImageView. Every callback is
 * an empty method that a subclass can override.
 */
package com.qualator.lib.imagehunter.impl;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

public class FileTarget extends BaseViewTarget<ImageView, File> {

    /**
     * Leaves the view null for loads that are not bound to an ImageView, so getView returns null.
     */
    public FileTarget() {
        super(null);
    }

    public FileTarget(ImageView view) {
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
    public void onLoadCompleted(Object model, File resource) {

    }
}
