package com.fenvolin.lib.design.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.util.TypedValue;

import com.fenvolin.lib.design.R;

/**
 * Safe同Activity生命周期绑定的Dialog.
 */
public class SafeDialog extends androidx.appcompat.app.AppCompatDialog {

    /**
     * Ctor
     */
    public SafeDialog(Context context, int themeResId) {
        super(context, resolveThemeId(context, themeResId));
    }

    static int resolveThemeId(Context context, int themeResId) {
        // Values at or above 0x01000000 are used as real theme resource ids. Smaller values,
        // including 0, fall back to the dialogTheme attribute of the context's theme.
        if (themeResId >= 0x01000000) {
            return themeResId;
        }
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.dialogTheme, outValue, true);
        return outValue.resourceId;
    }

    @Override
    public void show() {
        // 验证可用性
        Activity activity = findActivity(getContext());
        // Showing is skipped, with only a log entry, when there is no Activity behind the context
        // or it is finishing.
        if (activity == null || activity.isFinishing()) {
            String s = activity == null ? "Activity == null" :
                    String.format("Activity[%s] is isFinishing() == true", activity.getClass().getName());
            Log.e("Dialog#show", s);
            return;
        }

        super.show();
    }

    @Override
    public void dismiss() {
        // 验证可用性
        Activity activity = findActivity(getContext());
        // Same check for dismiss. When it fails, super.dismiss is still called for a finishing
        // Activity so the window is released; with no Activity, or once it is destroyed (its
        // windows are then closed with it), it is skipped.
        if (activity == null || activity.isFinishing()) {
            String s = activity == null ? "Activity == null" :
                    String.format("Activity[%s] is isFinishing() == true", activity.getClass().getName());
            Log.e("Dialog#hide", s);
            if (activity == null || activity.isDestroyed()) {
                return;
            }
        }

        super.dismiss();
    }

    /**
     * 验证Context是绑定的Activity
     */
    private Activity findActivity(Context context) {
        // Unwraps the ContextWrapper chain recursively and returns null if no Activity is found.
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }
}
