/*
 * Shows permission prompts built from fixed texts: a modal request dialog whose confirm button
 * requests the permissions again, and two long toasts for refusal. The static currentDialog stops
 * a second request dialog from opening while one is showing, and either button clears it. The
 * dialog message lists one label for each permission group still missing, read from string
 * resources.
 */
package com.fenvolin.lib.wdpermission.handler;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import com.fenvolin.lib.design.widget.dialog.SimpleDialog;
import com.fenvolin.lib.wdpermission.Permission;
import com.fenvolin.lib.wdpermission.R;
import com.fenvolin.lib.wdpermission.PermissionRequester;

import java.util.ArrayList;
import java.util.List;

public class PermissionDialogs {
    /**
     * Shared by all callers. While it is non-null and showing, later showRequestDialog calls
     * return without doing anything.
     */
    private static Dialog currentDialog;

    public static void showRequestDialog(final PermissionRequester requester, final List<Permission> permissions) {
        if (currentDialog != null && currentDialog.isShowing()) {
            return;
        }
        // The title is empty, and the message is computed on each call from the current grant
        // state.
        currentDialog = new SimpleDialog.SimpleDialogBuilder(requester.getActivity())
                .setTitle("")
                .setMessage(buildMessage(requester, permissions))
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        currentDialog = null;
                    }
                })
                .setPositiveButton("去允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The whole original list is passed to requestList again, not only the
                        // entries that appeared in the message.
                        dialog.dismiss();
                        requester.requestList(permissions);
                        currentDialog = null;
                    }
                })
                .create();
        // Back presses and outside taps are disabled, so the two buttons are the only paths that
        // reset currentDialog to null.
        currentDialog.setCancelable(false);
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.show();
    }


    /**
     * This toast points the user to system settings. AbstractPermissionHandler shows it after
     * never-ask-again.
     */
    public static void showSettingsToast(Context activity, List<Permission> permissions) {
        Toast.makeText(activity, "已禁止使用权限，如需正常使用请到设置中更改", Toast.LENGTH_LONG).show();
    }

    public static void showAllowToast(Context activity, List<Permission> permissions) {
        Toast.makeText(activity, "已禁止使用权限，如需正常使用请允许权限", Toast.LENGTH_LONG).show();
    }

    private static String buildMessage(PermissionRequester requester, List<Permission> permissions) {
        // An empty list gives an empty message, and so does a list whose permissions are all held
        // (checked at labels.size()).
        if (permissions.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("为了保证你正常、安全地使用，请允许我们");

        List<String> labels = new ArrayList<>();
        for (Permission permission : permissions) {
            // Only permissions not yet held get a label. Names from the same group share that
            // group's label, and it is added only once. An unmapped name adds an empty label once.
            if (!requester.hasPermission(permission.name)) {
                String label = getPermissionLabel(requester.getActivity(), permission.name);
                if (!labels.contains(label)) {
                    labels.add(label);
                }
            }
        }

        if (labels.size() == 0) {
            return "";
        }

        // A single label is appended right after the lead sentence. Several labels go on numbered
        // lines after a blank line. Example: with camera and contacts missing, the text is the
        // lead, two newlines, 1.<camera label>, a newline, then 2.<contacts label>, with no
        // trailing newline.
        if (labels.size() == 1) {
            sb.append(labels.get(0));
        } else {
            sb.append("\n\n");
            int index = 0;
            for (int i = 0; i < labels.size(); i++) {
                index++;
                sb.append(index).append(".").append(labels.get(i));
                if (i != labels.size() - 1) {
                    sb.append("\n");
                }
            }
        }

        return sb.toString();
    }

    private static String getPermissionLabel(Context context, String permission) {
        int labelId = 0;
        // Names are grouped by switch fall-through, so READ_SMS and SEND_SMS, for example, share
        // one label. Any name not listed keeps labelId 0.
        switch (permission) {
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                labelId = R.string.permission_tip_calendar;
                break;

            case Manifest.permission.CAMERA:
                labelId = R.string.permission_tip_camera;
                break;

            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
                labelId = R.string.permission_tip_contacts;
                break;

            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                labelId = R.string.permission_tip_location;
                break;

            case Manifest.permission.RECORD_AUDIO:
                labelId = R.string.permission_tip_microphone;
                break;

            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.USE_SIP:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
            case Manifest.permission.ADD_VOICEMAIL:
                labelId = R.string.permission_tip_phone;
                break;

            case Manifest.permission.BODY_SENSORS:
                labelId = R.string.permission_tip_sensors;
                break;

            case Manifest.permission.SEND_SMS:
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case Manifest.permission.RECEIVE_MMS:
                labelId = R.string.permission_tip_sms;
                break;

            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                labelId = R.string.permission_tip_storage;
                break;
        }

        // 0 means no case matched. A mapped id whose string resource is missing is logged in the
        // catch and also yields an empty label.
        if (labelId == 0) {
            return "";
        }
        try {
            return context.getResources().getString(labelId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
