package com.fenvolin.lib.wdpermission;

/**
 * {@link PermissionListener} that is notified through {@link #onGoToSettings} instead of
 * {@link PermissionListener#onDenied} when the user declines the rationale dialog.
 */
public interface SettingsPermissionListener extends PermissionListener {
    /**
     * Called with the requester so the caller can send the user to system settings and later
     * request again.
     */
    void onGoToSettings(PermissionRequester requester);
}
