package com.fenvolin.lib.wdpermission;

import java.util.List;

/**
 * WDPermission 申请权限回调
 */
public interface PermissionCallback {
    /**
     * 权限全部被授予的时候，会回调
     */
    void onAllGranted();
    /**
     * 仍然有权限被拒绝授予，会回调
     */
    void onDenied(PermissionRequest request, List<Permission> permissionList);
    /**
     * 有权限需要向用户解释原因时，使用该回调，@param permissionList 本次申请的全部权限及其状态
     */
    void onRationale(PermissionRequest request, List<Permission> permissionList);
    /**
     * 永久禁止申请权限时，会回调
     */
    void onNeverAskAgain(PermissionRequest request, List<Permission> permissionList);
}
