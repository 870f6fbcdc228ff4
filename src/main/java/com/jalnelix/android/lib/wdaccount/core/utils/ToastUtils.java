/*
 * Shows a toast through ToastHelper and falls back to the platform Toast if that call throws.
 * Empty or null text is skipped without showing anything.
 */
package com.jalnelix.android.lib.wdaccount.core.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalnelix.ui.common.toast.ToastHelper;

public class ToastUtils {

    /** -----------------方法: 显示提示-----------------------------*/
    /**
     * 统一显示Toast显示时间长度
     */
    public static void showToastResId(final Context context, int resId) {
        // The resource is resolved before the empty check, so context must be non-null and resId
        // must exist.
        showToastWithDuration(context, context.getResources().getText(resId), Toast.LENGTH_LONG);
    }

    /**
     * Always uses Toast.LENGTH_LONG.
     */
    public static void showToast(final Context context, CharSequence text) {
        if(TextUtils.isEmpty(text)) {
            return;
        }
        showToastWithDuration(context, text, Toast.LENGTH_LONG);
    }

    public static void showToastWithDuration(final Context context, final CharSequence text, final int duration) {
        if(TextUtils.isEmpty(text)) {
            return;
        } try {
            // ToastHelper receives no duration, so the duration argument matters only in the
            // fallback branch below.
            ToastHelper.show(context, text.toString());
        } catch (Exception e) {
            Toast.makeText(context, text, duration).show();
        }
    }
}
