/*
 * Sets the decor view's system UI flags. setUp and showSystemUi both give a stable layout that
 * runs under the status bar with the bars shown. hideSystemUi adds the flags that hide the status
 * and navigation bars.
 */
package com.qualator.lib.piston.internal.utils;

import android.app.Activity;
import android.view.View;

/**
 * Full-screen preview: the bars lie over the content, and the system bars hide and come back.
 */
public class SystemUiUtils {
    private static final int LAYOUT = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    public static void setUp(Activity activity, View topBar, View bottomBar) {
        activity.getWindow().getDecorView().setSystemUiVisibility(LAYOUT);
    }

    public static void hideSystemUi(Activity activity) {
        // IMMERSIVE keeps the bars hidden while the user touches the content; an edge swipe brings
        // them back.
        activity.getWindow().getDecorView().setSystemUiVisibility(LAYOUT | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    public static void showSystemUi(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(LAYOUT);
    }
}
