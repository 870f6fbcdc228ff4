/*
 * Sends the user to the system's details page of this app.
 */
package com.fenvolin.compat.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system's settings screen of this app.
 */
public final class SettingsNavigator {

    public static void openAppSettings(Activity activity) {
        // The "package:" URI built from the activity's own package name picks which app's page
        // opens.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
