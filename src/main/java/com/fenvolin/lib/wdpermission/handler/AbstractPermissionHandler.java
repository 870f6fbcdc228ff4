/*
 * Default reactions to PermissionListener callbacks, all passed to PermissionDialogs. A plain
 * denial shows a toast asking the user to allow. A rationale request opens the request dialog,
 * which can request again. Never-ask-again shows a toast pointing the user to settings.
 */
package com.fenvolin.lib.wdpermission.handler;

import com.fenvolin.lib.wdpermission.Permission;
import com.fenvolin.lib.wdpermission.PermissionListener;
import com.fenvolin.lib.wdpermission.PermissionRequester;

import java.util.List;

public abstract class AbstractPermissionHandler implements PermissionListener {
    @Override
    public void onDenied(PermissionRequester requester, List<Permission> permissions) {
        PermissionDialogs.showAllowToast(requester.getActivity(), permissions);
    }

    @Override
    public void onShowRationale(PermissionRequester requester, List<Permission> permissions) {
        PermissionDialogs.showRequestDialog(requester, permissions);
    }

    @Override
    public void onNeverAskAgain(PermissionRequester requester, List<Permission> permissions) {
        PermissionDialogs.showSettingsToast(requester.getActivity(), permissions);
    }
}
