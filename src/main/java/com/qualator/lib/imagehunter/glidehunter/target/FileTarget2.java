package com.qualator.lib.imagehunter.glidehunter.target;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.transition.Transition;
import com.qualator.lib.imagehunter.impl.BaseViewTarget;

import java.io.File;

/**
 * File variant: the base class still shows the placeholder and error drawables; the file itself is
 * only handed to the wrapped target.
 */
public class FileTarget2 extends ImageTarget<ImageView, File> {

    public FileTarget2(BaseViewTarget<ImageView, File> target, int requestedWidth, int requestedHeight) {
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
    public void onResourceReady(Object model, File resource, Transition<? super File> transition) {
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
