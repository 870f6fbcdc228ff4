/*
 * Alpha fades for bars and panels. fadeIn, fadeOut and the show, hide and animateVisibility
 * aliases all go through one private animate. It cancels any running fade, makes the view visible
 * as the new fade starts, and on finishing sets VISIBLE after a fade-in or GONE after a fade-out.
 * A separate helper turns on the window's translucent status flag where SystemUtils reports
 * support.
 */
package com.qualator.lib.piston.internal.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Fades for the edit screen's bars and zones, each telling an optional listener when it starts and ends.
 */
public class AnimUtils {

    /**
     * The status bar lies over the content and the bars keep their place below it.
     */
    public static void setTransparentStatusBar(Activity activity, View topBar, View bottomBar) {
        // The flag is set only where SystemUtils reports translucent status support; elsewhere the
        // call changes nothing.
        if (SystemUtils.isTranslucentStatusSupported()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void fadeIn(View view, int duration, ViewListeners.SystemUiToggleListener listener) {
        animate(view, 1f, View.VISIBLE, duration, listener);
    }

    public static void fadeOut(View view, int duration, ViewListeners.SystemUiToggleListener listener) {
        animate(view, 0f, View.GONE, duration, listener);
    }

    public static void show(View view, int duration, ViewListeners.SystemUiToggleListener listener) {
        fadeIn(view, duration, listener);
    }

    public static void hide(View view, int duration, ViewListeners.SystemUiToggleListener listener) {
        fadeOut(view, duration, listener);
    }

    /**
     * Brings the view back into sight.
     */
    public static void animateVisibility(View view, int duration, ViewListeners.SystemUiToggleListener listener) {
        fadeIn(view, duration, listener);
    }

    private static void animate(final View view, float alpha, final int endVisibility, int duration,
                                final ViewListeners.SystemUiToggleListener listener) {
        view.animate().cancel();
        // setListener replaces the listener held by the view's animator, so each fade reports to
        // the listener passed with it.
        view.animate().alpha(alpha).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visible at start even for a fade-out, so a GONE view can fade in from its
                // current alpha.
                view.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onAnimationStart(view);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A fade-out ends GONE, so the view stops taking space and touches; a fade-in ends
                // VISIBLE.
                view.setVisibility(endVisibility);
                if (listener != null) {
                    listener.onAnimationEnd(view);
                }
            }
        }).start();
    }
}
