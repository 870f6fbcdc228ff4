/*
 * Base for targets that may hold an ImageView; the view is set once at construction and may be
 * null.
 */
package com.qualator.lib.imagehunter.impl;

import android.widget.ImageView;

import com.qualator.lib.imagehunter.interfaces.ITarget;

public abstract class BaseViewTarget<V extends ImageView, R> implements ITarget<R> {

    protected final V view;

    public BaseViewTarget(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }
}
