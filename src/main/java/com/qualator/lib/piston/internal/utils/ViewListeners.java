package com.qualator.lib.piston.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

public class ViewListeners {

    /**
     * Told when a bar's show or hide animation starts and ends; at the end the system bars follow
     * the bar: shown when it is visible, hidden when it is not.
     */
    public static class SystemUiToggleListener {
        public void onAnimationStart(View view) {
        }

        public void onAnimationEnd(View view) {
            Context context = view.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context instanceof Activity) {
                if (view.getVisibility() == View.VISIBLE) {
                    SystemUiUtils.showSystemUi((Activity) context);
                } else {
                    SystemUiUtils.hideSystemUi((Activity) context);
                }
            }
        }
    }
}
