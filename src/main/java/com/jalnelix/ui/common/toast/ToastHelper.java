/*
 * Shows a text as a short toast on the given context through one static call.
 */
package com.jalnelix.ui.common.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
