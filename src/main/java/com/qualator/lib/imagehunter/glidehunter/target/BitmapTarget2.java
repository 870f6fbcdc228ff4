package com.qualator.lib.imagehunter.glidehunter.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.transition.Transition;
import com.qualator.lib.imagehunter.impl.BaseViewTarget;

/**
 * Bitmap variant: runs the base view handling, then forwards each event to the wrapped target,
 * mapping a clear to onLoadCanceled.
 */
public class BitmapTarget2 extends ImageTarget<ImageView, Bitmap> {

    public BitmapTarget2(BaseViewTarget<ImageView, Bitmap> target, int requestedWidth, int requestedHeight) {
        super(target, requestedWidth, requestedHeight);
    }

    @Override
    public void onLoadStarted(Object model, Drawable placeholder) {
        super.onLoadStarted(model, placeholder);
        if (null != target) {
            target.onLoadStarted(model, placeholder);
        }
    }

    @Override
    public void onResourceReady(Object model, Bitmap resource, Transition<? super Bitmap> transition) {
        super.onResourceReady(model, resource, transition);
        if (null != target) {
            target.onLoadCompleted(model, resource);
        }
    }

    @Override
    public void onLoadFailed(Object model, Drawable placeholder, Drawable errorDrawable) {
        super.onLoadFailed(model, placeholder, errorDrawable);
        if (null != target) {
            target.onLoadFailed(model, errorDrawable);
        }
    }

    @Override
    public void onLoadCleared(Object model, Drawable placeholder) {
        super.onLoadCleared(model, placeholder);
        if (null != target) {
            target.onLoadCanceled(model, placeholder);
        }
    }
}
