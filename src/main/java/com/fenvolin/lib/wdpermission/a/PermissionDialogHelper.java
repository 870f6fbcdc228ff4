/*
 * Shows two fixed toasts and a rationale dialog for the default callbacks. The dialog lists a tip
 * for each permission still not granted. When confirmed, it passes the same list back to
 * PermissionRequest.request(List), which restarts the system request through PermissionFragment. A
 * static field remembers the last dialog, so a second rationale cannot open over one that is still
 * showing.
 */
package com.fenvolin.lib.wdpermission.a;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import com.fenvolin.lib.design.widget.dialog.SimpleDialog;
import com.fenvolin.lib.wdpermission.Permission;
import com.fenvolin.lib.wdpermission.PermissionRequest;
import com.fenvolin.lib.wdpermission.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionDialogHelper {
    /**
     * Static, so it is shared across all requests; cleared when either button closes the dialog.
     */
    private static Dialog dialog;
    public static void showRationaleDialog(final PermissionRequest request, final List<Permission> permissionList) {
        if(dialog != null && dialog.isShowing()) {
            return;
        }
        // The casts keep the chain typed as SimpleDialog.SimpleDialogBuilder between calls; the
        // message is built once, before the dialog is shown.
        dialog = ((SimpleDialog.SimpleDialogBuilder) ((SimpleDialog.SimpleDialogBuilder) ((SimpleDialog.SimpleDialogBuilder) new SimpleDialog.SimpleDialogBuilder(request.getActivity())
                .setTitle(""))
                .setMessage(buildRationaleMessage(request, permissionList))
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PermissionDialogHelper.dialog = null;
                    }
                }))
                .setPositiveButton("去允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PermissionDialogHelper.dialog = null;
                        // Re-requests the whole list, granted entries included. This relies on the
                        // listener stored by the earlier request(callback, names) call, which
                        // onRationale follows.
                        request.request(permissionList);
                    }
                }))
                .create();
        // Back and outside touches do nothing, so the user must press one of the two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    public static void showSettingsToast(Context context, List<Permission> permissionList) {
        Toast.makeText(context, "已禁止使用权限，如需正常使用请到设置中更改", Toast.LENGTH_LONG).show();
    }
    public static void showAllowToast(Context context, List<Permission> permissionList) {
        Toast.makeText(context, "已禁止使用权限，如需正常使用请允许权限", Toast.LENGTH_LONG).show();
    }
    private static String buildRationaleMessage(PermissionRequest request, List<Permission> permissionList) {
        // Empty input yields an empty message, without the prefix.
        if(permissionList.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("为了保证你正常、安全地使用，请允许我们");
        List<String> permissionTips = new ArrayList<>();
        for(Permission permission : permissionList) {
            // Granted entries are skipped, so only permissions still missing get a tip.
            if(request.hasPermission(permission.name)) {
                continue;
            }
            // A permission not covered by the switch yields an empty tip that still counts toward
            // the total, so it can get a number with no text.
            String permissionTip = getPermissionTip(request.getActivity(), permission.name);
            if(!permissionTips.contains(permissionTip)) {
                permissionTips.add(permissionTip);
            }
        }
        // If every entry is already granted, the whole message is empty, prefix included.
        if(permissionTips.size() == 0) {
            return "";
        } else if(permissionTips.size() == 1) {
            sb.append(permissionTips.get(0));
        } else {
            // Two or more tips become a numbered list after a blank line. Example: camera and
            // location give the prefix, a blank line, "1." plus the camera tip, a newline, then
            // "2." plus the location tip, with no newline after the last.
            sb.append("\n\n");
            for(int i = 0, index = 0; i < permissionTips.size(); i++) {
                sb.append(++index);
                sb.append(".");
                sb.append(permissionTips.get(i));
                if(i != permissionTips.size() - 1) {
                    sb.append("\n");
                }
            }
        }
        return sb.toString();
    }
    private static String getPermissionTip(Context context, String permission) {
        // Permissions of one group share a tip string. Any name not listed keeps resid 0 and
        // returns an empty string without a resource lookup.
        int resid = 0;
        switch(permission) {
            case android.Manifest.permission.CAMERA:
                resid = R.string.permission_tip_camera;
                break;
            case android.Manifest.permission.READ_CONTACTS:
            case android.Manifest.permission.WRITE_CONTACTS:
            case android.Manifest.permission.GET_ACCOUNTS:
                resid = R.string.permission_tip_contacts;
                break;
            case android.Manifest.permission.SEND_SMS:
            case android.Manifest.permission.RECEIVE_SMS:
            case android.Manifest.permission.READ_SMS:
            case android.Manifest.permission.RECEIVE_MMS:
            case android.Manifest.permission.RECEIVE_WAP_PUSH:
                resid = R.string.permission_tip_sms;
                break;
            case android.Manifest.permission.READ_PHONE_STATE:
            case android.Manifest.permission.CALL_PHONE:
            case android.Manifest.permission.READ_CALL_LOG:
            case android.Manifest.permission.WRITE_CALL_LOG:
            case android.Manifest.permission.ADD_VOICEMAIL:
            case android.Manifest.permission.USE_SIP:
            case android.Manifest.permission.PROCESS_OUTGOING_CALLS:
                resid = R.string.permission_tip_phone;
                break;
            case android.Manifest.permission.RECORD_AUDIO:
                resid = R.string.permission_tip_microphone;
                break;
            case android.Manifest.permission.READ_EXTERNAL_STORAGE:
            case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                resid = R.string.permission_tip_storage;
                break;
            case android.Manifest.permission.BODY_SENSORS:
                resid = R.string.permission_tip_sensors;
                break;
            case android.Manifest.permission.ACCESS_FINE_LOCATION:
            case android.Manifest.permission.ACCESS_COARSE_LOCATION:
                resid = R.string.permission_tip_location;
                break;
            case android.Manifest.permission.READ_CALENDAR:
            case android.Manifest.permission.WRITE_CALENDAR:
                resid = R.string.permission_tip_calendar;
                break;
        }
        if(resid == 0) {
            return "";
        } else {
            String permissionTip = "";
            try {
                // A missing resource is printed and swallowed, leaving the tip empty.
                permissionTip = context.getResources().getString(resid);
            } catch(Resources.NotFoundException e) {
                e.printStackTrace();
            }
            return permissionTip;
        }
    }
}
