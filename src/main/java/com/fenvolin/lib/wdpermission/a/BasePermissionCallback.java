/*
 * Default PermissionCallback that leaves only onAllGranted to subclasses. It maps the other
 * outcomes to UI: a toast on denial, a rationale dialog whose confirm button asks again, and a
 * settings toast on never-ask-again.
 */
package com.fenvolin.lib.wdpermission.a;

import com.fenvolin.lib.wdpermission.Permission;
import com.fenvolin.lib.wdpermission.PermissionCallback;
import com.fenvolin.lib.wdpermission.PermissionRequest;

import java.util.List;

public abstract class BasePermissionCallback implements PermissionCallback {
    @Override
    public void onDenied(PermissionRequest request, List<Permission> permissionList) {
        PermissionDialogHelper.showAllowToast(request.getActivity(), permissionList);
    }
    @Override
    public void onRationale(PermissionRequest request, List<Permission> permissionList) {
        PermissionDialogHelper.showRationaleDialog(request, permissionList);
    }
    @Override
    public void onNeverAskAgain(PermissionRequest request, List<Permission> permissionList) {
        PermissionDialogHelper.showSettingsToast(request.getActivity(), permissionList);
    }
}
