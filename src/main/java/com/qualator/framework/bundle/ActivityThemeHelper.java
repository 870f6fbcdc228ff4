/*
 * Returns the theme resource id from an ActivityInfo, or 0 when no ActivityInfo is given.
 */
package com.qualator.framework.bundle;

import android.content.pm.ActivityInfo;

class ActivityThemeHelper {

    public static int getTheme(ActivityInfo activityInfo) {
        if(activityInfo == null) {
            return 0;
        }
        return activityInfo.theme;
    }
}
