/*
 * Progress bar for a Toolbar that animates its appearance and disappearance instead of switching
 * visibility at once. onLayout puts the vertical pivot on the edge named by its Toolbar gravity,
 * so scaling grows from or collapses toward that edge. animateVisibility makes the bar visible,
 * cancels any running animation, and then fades or scales it. The exiting flag, together with the
 * end listeners, lets a request that arrives mid-exit be handled instead of ignored.
 */
package com.fenvolin.lib.design.widget.progress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import androidx.appcompat.widget.Toolbar;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class TopbarProgressBar extends MaterialProgressBar {
    /**
     * Exit interpolator, set as the default before the switch; entering replaces it with
     * enterInterpolator.
     */
    private static final Interpolator interpolator = new FastOutLinearInInterpolator();
    private static final Interpolator enterInterpolator = new LinearOutSlowInInterpolator();

    // True while an INVISIBLE or GONE animation is running and the bar is still VISIBLE.
    private boolean exiting;

    /**
     * Clears exiting before applying the final visibility, so a later animateVisibility call sees
     * the settled state.
     */
    private final AnimatorListenerAdapter invisibleOnEnd = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            exiting = false;
            setVisibility(View.INVISIBLE);
        }
    };

    private final AnimatorListenerAdapter goneOnEnd = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            exiting = false;
            setVisibility(View.GONE);
        }
    };

    public TopbarProgressBar(Context context) {
        super(context);
    }

    public TopbarProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopbarProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TopbarProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The cast requires the bar to sit in a Toolbar, or it throws ClassCastException. With TOP
        // gravity the pivot is the top edge (0); otherwise it is the bottom edge (the height).
        int gravity = ((Toolbar.LayoutParams) getLayoutParams()).gravity;
        boolean top_ = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP;
        setPivotY(top_ ? 0 : getHeight());
    }

    public void animateVisibility(int visibility) {
        // Skips only a settled match. If the bar is VISIBLE but exiting and VISIBLE is requested
        // again, it goes on and re-enters.
        if (getVisibility() == visibility && !exiting) {
            return;
        }
        // Made visible first so the exit animations are seen before the end listeners apply
        // INVISIBLE or GONE.
        setVisibility(View.VISIBLE);
        final ViewPropertyAnimator animator = animate();
        // Clearing the listener before cancel keeps the cancelled animation's end listener from
        // firing and hiding the bar.
        animator.setListener(null);
        animator.cancel();
        exiting = visibility != View.VISIBLE;
        animator.setDuration(300);
        animator.setInterpolator(interpolator);
        switch (visibility) {
            case View.VISIBLE:
                // Entering starts from fully transparent and collapsed and grows to full size over
                // 200 ms.
                setAlpha(0f);
                setScaleY(0f);
                animator.setDuration(200).setInterpolator(enterInterpolator).alpha(1f).scaleY(1f).setListener(null);
                break;
            case View.INVISIBLE:
                setAlpha(1f);
                setScaleY(1f);
                // INVISIBLE only fades over 300 ms and keeps its height, while GONE below also
                // collapses scaleY.
                animator.alpha(0f).setListener(invisibleOnEnd);
                break;
            case View.GONE:
                setAlpha(1f);
                setScaleY(1f);
                animator.alpha(0f).scaleY(0f).setListener(goneOnEnd);
                break;
        }
        animator.start();
    }

}
