/*
 * Shows and hides a target view with a minimum display time: a hide within 500 ms of the view
 * becoming visible is deferred until 500 ms have passed. Hides either fade alpha to 0 over 400 ms
 * before setting GONE, or set GONE at once. show and hide post or remove runnables on the target's
 * queue and share the posted flags, hideRequested and lastShowTime, where -1 means no display time
 * is recorded. show posts its runnable with zero delay, so a hide before that runnable runs
 * removes it and the view is never made visible.
 */
package com.fenvolin.lib.design.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.ViewCompat;

public class VisibilityTools {

    private View target;
    /**
     * Epoch millis when delayedShow last made the view visible, or -1, which sends the next hide
     * down the immediate path.
     */
    private long lastShowTime = -1L;

    /**
     * Keeps hide from queueing a second delayedHide; cleared by setGone and by removeCallbacks.
     */
    private boolean hidePosted = false;
    private boolean showPosted = false;

    private boolean animate;
    /**
     * Set by hide and cleared by show; delayedShow checks it so a show overtaken by a later hide
     * does nothing.
     */
    private boolean hideRequested = false;
    private ObjectAnimator hideAnimator;

    private final Runnable delayedHide = new Runnable() {
        @Override
        public void run() {
            // Runs once the minimum display time is over; with animation, setGone happens in the
            // animator's end listener, so hidePosted stays true until the fade finishes.
            if (animate) {
                hideAnimator.start();
            } else {
                Log.e("VisibilityTools", "---- mDelayedHide.run()");
                setGone();
            }
        }
    };

    private final Runnable delayedShow = new Runnable() {
        @Override
        public void run() {
            Log.e("VisibilityTools", "---- mDelayedShow.run()");
            // Cleared first so that another show may post again even if a hide cancelled this
            // show.
            showPosted = false;
            if (!hideRequested) {
                // Stamps the moment of display, which starts the 500 ms window that hide measures
                // against.
                lastShowTime = System.currentTimeMillis();
                ViewCompat.setAlpha(target, 1);
                setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Resets lastShowTime to -1 so the next hide takes the immediate path instead of waiting out
     * a minimum display time.
     */
    private void setGone() {
        Log.e("VisibilityTools", "---- gone()");
        hidePosted = false;
        lastShowTime = -1;
        setVisibility(View.GONE);
    }


    public VisibilityTools(View target) {
        this(target, true);
    }

    public VisibilityTools(View target, boolean animate) {
        this.animate = animate;
        this.target = target;
        this.target.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Log.e("VisibilityTools", "---- onViewDetachedFromWindow()");
            }
        });
        // Fades alpha from 1 to 0. Cancelling it in show leaves alpha partway, which is why
        // delayedShow sets alpha back to 1.
        hideAnimator = ObjectAnimator.ofFloat(this.target, "alpha", 1, 0);
        hideAnimator.setDuration(400);
        hideAnimator.setInterpolator(new DecelerateInterpolator());
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.e("VisibilityTools", "---- anim->gone()");
                // ObjectAnimator.cancel also ends a running animation, so a show that cancels a
                // fade reaches this and briefly sets GONE before delayedShow makes the view
                // visible again.
                setGone();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    public void hide() {
        Log.e("VisibilityTools", "---- hide()");
        hideRequested = true;
        // Cancels a pending show, so a show followed at once by hide never makes the view
        // visible.
        removeCallbacks(delayedShow);
        // Example: shown at t=1000 and hidden at t=1200 gives diff 200, so delayedHide is posted
        // 300 ms later and the view stays up exactly 500 ms.
        long diff = System.currentTimeMillis() - lastShowTime;
        // A value of -1 means the view was never shown or its show was still pending, which the
        // removal above cancelled, so the hide happens now.
        if (diff < 500 && lastShowTime != -1) {
            Log.e("VisibilityTools", "---- hide():else " + hidePosted);
            // A hide already waiting covers this request, and its delay is not restarted.
            if (!hidePosted) {
                Log.e("VisibilityTools", "---- hide():mPostedHide");
                postDelayed(delayedHide, 500 - diff);
                hidePosted = true;
            }
        } else {
            Log.e("VisibilityTools", "---- hide():if");
            if (animate) {
                Log.e("VisibilityTools", "---- hide():mHideAnim->gone()");
                hideAnimator.start();
            } else {
                Log.e("VisibilityTools", "---- hide()->gone()");
                setGone();
            }
        }
    }

    public void show() {
        Log.e("VisibilityTools", "---- show()");
        // Clears the old timestamp; delayedShow records the new one when it actually runs.
        lastShowTime = -1;
        hideRequested = false;
        removeCallbacks(delayedHide);
        hideAnimator.cancel();

        // Repeated show calls queue at most one delayedShow until it runs or is removed.
        if (!showPosted) {
            postDelayed(delayedShow, 0);
            showPosted = true;
        }
    }

    /**
     * The matching posted flag is cleared even when nothing was queued, so the flags never stay
     * set for a runnable that is gone.
     */
    public boolean removeCallbacks(Runnable action) {
        if (action == delayedShow) {
            showPosted = false;
        }
        if (action == delayedHide) {
            hidePosted = false;
        }
        Log.e("VisibilityTools", "---- removeCallbacks() " + (action == delayedHide ? " hide" : " show"));
        return target.removeCallbacks(action);
    }

    public boolean postDelayed(Runnable action, long delayMillis) {
        return target.postDelayed(action, delayMillis);
    }

    private void setVisibility(int visibility) {
        target.setVisibility(visibility);
    }
}
