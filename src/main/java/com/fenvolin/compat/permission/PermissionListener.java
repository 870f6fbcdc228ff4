package com.fenvolin.compat.permission;

import java.util.List;

/**
 * Hears the outcome of a permission request made through PermissionRequest.
 */
public interface PermissionListener {

    void onGranted(List<String> permissions);

    void onDenied(List<String> permissions);
}
