package com.fenvolin.nav;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Page navigation helper: finds the activity that an intent opens.
 */
public final class Nav {

    private Nav() {
    }

    /**
     * The activity that would handle the intent, or null when none does.
     */
    public static ResolveInfo resolveActivity(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }
}
