/*
 * Glide target for Drawable results shown in an ImageView, forwarding each load event to a
 * BaseViewTarget after the shared ImageTarget handling. It also manages animated results: an
 * Animatable drawable is remembered so Glide's lifecycle callbacks onStart and onStop can start
 * and stop it. It is stopped and forgotten when the load is cleared.
 */
package com.qualator.lib.imagehunter.glidehunter.target;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.transition.Transition;
import com.qualator.lib.imagehunter.impl.BaseViewTarget;

public class DrawableImageTarget extends ImageTarget<ImageView, Drawable> {

    /**
     * Holds the drawable from the last successful load if it was Animatable, otherwise null. It is
     * set in onResourceReady and reset in onLoadCleared, so onStart and onStop act only on the
     * current result.
     */
    private Animatable animatable;

    public DrawableImageTarget(BaseViewTarget<ImageView, Drawable> target, int requestedWidth, int requestedHeight) {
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
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        super.onResourceReady(resource, transition);
        if (resource instanceof Animatable) {
            // Marks the drawable visible without asking it to restart.
            resource.setVisible(true, false);
            animatable = (Animatable) resource;
        } else {
            animatable = null;
        }
        if (null != target) {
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
        // The animation is stopped before the base class swaps the placeholder onto the view, so a
        // cleared animated drawable is not left running.
        if (animatable != null) {
            animatable.stop();
            animatable = null;
        }
        super.onLoadCleared(placeholder);
        if (null != target) {
            target.onLoadCanceled(null, placeholder);
        }
    }

    @Override
    public void onStart() {
        if (animatable != null) {
            try {
                animatable.start();
            } catch (Throwable ignore) {
            }
        }
    }

    @Override
    public void onStop() {
        if (animatable != null) {
            animatable.stop();
        }
    }
}
