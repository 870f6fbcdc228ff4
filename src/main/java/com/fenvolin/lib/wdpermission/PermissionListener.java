package com.fenvolin.lib.wdpermission;

import java.util.List;

/**
 * Exactly one of these callbacks ends each request round; the requester passed in can be used to
 * request again.
 */
public interface PermissionListener {
    /**
     * It called when all the permissions granted, it will be called instead of onDenied.
     */
    void onAllGranted();

    /**
     * it called when user deny this permission, but not for ever.
     *
     * @param requester    the permission requester.
     * @param deniedPermissions the requested permissions.
     */
    void onDenied(PermissionRequester requester, List<Permission> deniedPermissions);

    /**
     * it called when not deny this permission not for ever, this method is called before user deny
     * check this permission, so you should show some message to user to help him understand why you
     * need those permission.
     *
     * @param requester    the permission requester.
     * @param deniedPermissions the requested permissions.
     */
    void onShowRationale(PermissionRequester requester, List<Permission> deniedPermissions);

    /**
     * it called when user check deny for ever, you should guide user go to the setting page.
     *
     * @param requester    the permission requester.
     * @param deniedPermissions the requested permissions.
     */
    void onNeverAskAgain(PermissionRequester requester, List<Permission> deniedPermissions);
}
