package com.peltevan.direct.library.librarybase.util;

import android.content.Context;
import android.widget.Toast;

import com.fenvolin.wdutils.ToastUtils;

/**
 * Short toasts through the utils library; an empty message shows nothing.
 */
public class ToastUtil {

    public static void show(Context context, CharSequence message) {
        ToastUtils.showToastWithDuration(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence message) {
        show(context, message);
    }
}
