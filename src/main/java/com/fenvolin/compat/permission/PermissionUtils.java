/*
 * Static helpers around runtime permissions that share no state: one reads grant results, two
 * check permission state against an activity, one builds readable labels and one shows a dialog
 * that leads to settings.
 */
package com.fenvolin.compat.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks on permission results, and the dialog that leads to the app's settings.
 */
public final class PermissionUtils {

    /**
     * An empty array gives true, because no entry fails the check.
     */
    public static boolean isAllGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the input order and any duplicates; a new list is built on each call.
     */
    public static ArrayList<String> getDeniedPermissions(Activity activity, List<String> permissions) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * True when the system will not ask again for one of the denied permissions.
     */
    public static boolean isNeverAskAgain(Activity activity, List<String> denied) {
        // shouldShowRequestPermissionRationale is false both after a "don't ask again" denial and
        // before a permission was ever asked, so the answer means something only after a denial.
        // An empty list gives false.
        for (String permission : denied) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The permissions' labels, separated by "、".
     */
    public static String getPermissionLabels(Activity activity, List<String> permissions) {
        PackageManager pm = activity.getPackageManager();
        StringBuilder labels = new StringBuilder();
        for (String permission : permissions) {
            // The raw permission name stays as the label when the package manager does not know
            // it.
            CharSequence label = permission;
            try {
                label = pm.getPermissionInfo(permission, 0).loadLabel(pm);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            // The separator goes only between labels: labels A and B give "A、B", one label gives
            // "A", and no labels give "".
            labels.append(labels.length() > 0 ? "、" : "").append(label);
        }
        return labels.toString();
    }

    public static void showSettingDialog(Activity activity, String labels,
                                         final WDPermissionDialog.SettingSureCallback sureCallback,
                                         final WDPermissionDialog.SettingCancelCallback cancelCallback) {
        // The dialog cannot be cancelled by back or an outside touch, so the user closes it
        // through a button. The labels fill the message's format argument. Each button hands its
        // which value to its callback, so both callbacks must be non-null.
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.permission_setting_message, labels))
                .setCancelable(false)
                .setPositiveButton(R.string.permission_setting_sure, (dialog, which) -> sureCallback.onSure(which))
                .setNegativeButton(R.string.permission_setting_cancel, (dialog, which) -> cancelCallback.onCancel(which))
                .show();
    }
}
