/*
 * Shows a dialog explaining that a named permission is needed, with one confirm button that
 * reports choice 0 to the callback and then dismisses. setPermissions and setCallback are chained
 * before showInActivity, which attaches the stored bundle as the fragment's arguments and works
 * only in a FragmentActivity, under a fixed tag. The overridden show(FragmentManager, String) resets the superclass
 * fields mDismissed and mShownByMe to false by reflection, then hands itself and the tag to a new
 * transaction. It falls back to the superclass method if either field cannot be found or set.
 */
package com.fenvolin.compat.permission;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Field;

public class WDGlobalPermissionDialog extends DialogFragment {

    /**
     * Filled by setPermissions but attached as arguments only in showInActivity, so the title text
     * depends on showing through that method.
     */
    private Bundle permissionArgs = new Bundle();
    private PermissionChoiceCallback callback;

    public static WDGlobalPermissionDialog newInstance() {
        return new WDGlobalPermissionDialog();
    }

    public WDGlobalPermissionDialog setPermissions(String permission) {
        permissionArgs.putString("permissions", permission);
        return this;
    }

    public WDGlobalPermissionDialog setCallback(PermissionChoiceCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style gives the full-screen look; touches outside the dialog do not close it, so the
        // confirm button is the way out.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.global_permission_dialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.fullscreen_dialog);
        builder.setView(dialogView);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        View btn = dialogView.findViewById(R.id.permission_confirm);
        TextView title = (TextView) dialogView.findViewById(R.id.permission_title);
        Bundle bundle = getArguments();
        // With no arguments or an empty permission name, the layout's own title text stays.
        if (bundle != null) {
            String per = bundle.getString("permissions");
            if (!TextUtils.isEmpty(per)) {
                // %s receives the permission string exactly as passed to setPermissions.
                title.setText(String.format("为了帮助您安全地使用示例应用\n需要您允许我们获取%s权限", per));
            }
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onChoice(0);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // Centers the window both horizontally and vertically, whatever gravity the style sets.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        window.setAttributes(params);
        return dialog;
    }

    public void showInActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // Hosts that are not a FragmentActivity get no dialog.
        if (activity instanceof FragmentActivity) {
            setArguments(permissionArgs);
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            String tag = "com.jalnelix.permissions.WDGlobalPermissionDialog";
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment != null) {
                transaction.remove(fragment).commit();
            }
            // Any exception from showing is swallowed, so a failed show leaves the caller running
            // without a dialog.
            try {
                show(fm, tag);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // getSuperclass is the direct parent, so both fields must be declared there; a subclass of
        // this dialog would search WDGlobalPermissionDialog instead and take the fallback path.
        Class parentClass = getClass().getSuperclass();
        try {
            Field field = parentClass.getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.set(this, false);

            field = parentClass.getDeclaredField("mShownByMe");
            field.setAccessible(true);
            field.set(this, false);

            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            super.show(manager, tag);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            super.show(manager, tag);
        }
    }

    /**
     * The only caller in this dialog passes 0, from its single button.
     */
    public interface PermissionChoiceCallback {
        void onChoice(int which);
    }
}
