package com.jalnelix.android.lib.media.materialbox;

/**
 * Result of a material box request, delivered on the main thread; override what you need.
 */
public abstract class MaterialResourceCallback<T> {

    public void onSuccess(T data) {
    }

    public void onFail(int code, String msg) {
    }
}
