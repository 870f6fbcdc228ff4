/*
 * Adapts Glide's Bitmap callbacks for an ImageView to a BaseViewTarget. Each callback first runs
 * the shared ImageTarget handling of placeholder, error image, progressive-JPEG loader and size
 * tracking, then forwards the event to the wrapped target. A cleared load is reported to the
 * wrapped target as a cancel.
 */
package com.qualator.lib.imagehunter.glidehunter.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.transition.Transition;
import com.qualator.lib.imagehunter.impl.BaseViewTarget;

public class BitmapImageTarget extends ImageTarget<ImageView, Bitmap> {

    public BitmapImageTarget(BaseViewTarget<ImageView, Bitmap> target, int requestedWidth, int requestedHeight) {
        super(target, requestedWidth, requestedHeight);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        if (null != target) {
            target.onLoadStarted(null, placeholder);
        }
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        super.onResourceReady(resource, transition);
        if (null != target) {
            // ImageTarget's onResourceReady only unregisters the progressive-JPEG loader and never
            // puts the bitmap on the view, so this forwarded call is where the result leaves this
            // class.
            target.onLoadCompleted(null, resource);
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (null != target) {
            target.onLoadFailed(null, errorDrawable);
        }
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        super.onLoadCleared(placeholder);
        if (null != target) {
            target.onLoadCanceled(null, placeholder);
        }
    }
}
