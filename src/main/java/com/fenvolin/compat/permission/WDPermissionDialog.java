package com.fenvolin.compat.permission;

/**
 * The choices of the dialog that PermissionUtils.showSettingDialog shows.
 */
public final class WDPermissionDialog {

    public interface SettingSureCallback {
        void onSure(int which);
    }

    public interface SettingCancelCallback {
        void onCancel(int which);
    }
}
