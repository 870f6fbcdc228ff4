/*
 * Builds a permission request in steps: with() binds the activity, permissions() and listener()
 * fill in the rest, and request() either answers at once or hands off to the system.
 */
package com.fenvolin.compat.permission;

import androidx.core.app.ActivityCompat;

import java.util.Arrays;

/**
 * Asks the system for permissions on behalf of a WDPermissionActivity, which turns the result into
 * listener calls; permissions already granted are reported at once.
 */
public final class PermissionRequest {

    private final WDPermissionActivity activity;
    private String[] permissions;
    private PermissionListener listener;

    private PermissionRequest(WDPermissionActivity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(WDPermissionActivity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest listener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public void request() {
        // The listener is put on the activity before the check, so it is already in place when the
        // system's answer arrives.
        activity.mPermissionListener = listener;
        // permissions() and listener() must be called first. An empty list has nothing denied, so
        // onGranted gets an empty list.
        if (PermissionUtils.getDeniedPermissions(activity, Arrays.asList(permissions)).isEmpty()) {
            listener.onGranted(Arrays.asList(permissions));
            return;
        }
        // Every requested name goes to the system, granted ones too, under the activity's request
        // code.
        ActivityCompat.requestPermissions(activity, permissions, WDPermissionActivity.PERMISSIONS_REQUEST_CODE);
    }
}
