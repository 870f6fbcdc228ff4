/*
 * Base activity that turns the system result for PERMISSIONS_REQUEST_CODE into PermissionListener
 * calls. If everything is granted, onGranted receives all requested names. Unless
 * PermissionUtils.isNeverAskAgain holds for the denied subset, onDenied receives that subset.
 * Otherwise a settings dialog opens: its confirm opens app settings and its cancel is announced by
 * broadcast, which lets other code such as PermissionDelegateActivity react to the choice.
 */
package com.fenvolin.compat.permission;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class WDPermissionActivity extends AppCompatActivity {

    public static final int PERMISSIONS_REQUEST_CODE = 0x64;

    public static final String WD_PERMISSION_ACTION_SETTING_DIALOG_CANCEL = "com.jalnelix.permission.SETTING_DIALOG_CANCEL";

    public static final String WD_PERMISSION_ACTION_SETTING_DIALOG_SURE = "com.jalnelix.permission.SETTING_DIALOG_SURE";

    /**
     * Set from outside; when it is null, results for PERMISSIONS_REQUEST_CODE are dropped without
     * any call.
     */
    public PermissionListener mPermissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                // Empty arrays mean the request was cancelled, as when a recreated activity asks
                // again while the first request is still showing; they count as no answer.
                if(grantResults.length > 0 && PermissionUtils.isAllGranted(grantResults)) {
                    if (mPermissionListener != null) {
                        mPermissionListener.onGranted(Arrays.asList(permissions));
                    }
                } else {
                    // The denied list is computed by PermissionUtils from this activity and the
                    // requested names, not read directly from grantResults.
                    final ArrayList<String> denied = PermissionUtils.getDeniedPermissions(this, Arrays.asList(permissions));
                    if (!denied.isEmpty() && !PermissionUtils.isNeverAskAgain(this, denied)) {
                        if (null != mPermissionListener) {
                            mPermissionListener.onDenied(denied);
                        }
                    } else if (denied.isEmpty()) {
                        // Not every result was granted (or the request was cancelled), yet
                        // PermissionUtils reports nothing denied; no listener call is made in that
                        // case.
                        return;
                    } else {
                        // Posted to the decor view, so the dialog opens after this result callback
                        // has returned.
                        getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                PermissionUtils.showSettingDialog(WDPermissionActivity.this, PermissionUtils.getPermissionLabels(WDPermissionActivity.this, denied),
                                        new WDPermissionDialog.SettingSureCallback() {

                                            @Override
                                            public void onSure(int which) {
                                                // Confirm opens this app's settings screen and then
                                                // announces the choice; neither dialog branch calls
                                                // mPermissionListener.
                                                SettingsNavigator.openAppSettings(WDPermissionActivity.this);
                                                sendSettingDialogSureBroadcast();
                                            }
                                        },

                                        new WDPermissionDialog.SettingCancelCallback() {

                                            @Override
                                            public void onCancel(int which) {
                                                sendSettingDialogCancelBroadcast();
                                            }
                                        });
                            }
                        });
                    }

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void sendSettingDialogCancelBroadcast() {
        Intent intent = new Intent();
        intent.setAction(WD_PERMISSION_ACTION_SETTING_DIALOG_CANCEL);
        sendBroadcast(intent);
    }

    private void sendSettingDialogSureBroadcast() {
        Intent intent = new Intent();
        intent.setAction(WD_PERMISSION_ACTION_SETTING_DIALOG_SURE);
        sendBroadcast(intent);
    }
}
