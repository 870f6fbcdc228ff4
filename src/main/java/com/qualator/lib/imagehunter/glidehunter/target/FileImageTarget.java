/*
 * Glide target for loads that produce a File, tied to an ImageView. Each callback runs the shared
 * ImageTarget handling of placeholder, error image, progressive-JPEG loader and size tracking. It
 * then forwards the event to the wrapped BaseViewTarget, reporting a cleared load as a cancel.
 */
package com.qualator.lib.imagehunter.glidehunter.target;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.transition.Transition;
import com.qualator.lib.imagehunter.impl.BaseViewTarget;

import java.io.File;

public class FileImageTarget extends ImageTarget<ImageView, File> {

    public FileImageTarget(BaseViewTarget<ImageView, File> target, int requestedWidth, int requestedHeight) {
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
    public void onResourceReady(File resource, Transition<? super File> transition) {
        super.onResourceReady(resource, transition);
        if (null != target) {
            // The File reaches the wrapped target unchanged; the base class never puts it on the
            // view.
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
