package com.peltevan.direct.business.pushflow.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Prepares a bottom dialog's content view and undoes it when the dialog is dismissed.
 */
public class DialogStyler {

    /**
     * The content takes the touches that land on it, so none reach the screen behind the sheet.
     */
    public static void styleView(View view) {
        view.setClickable(true);
    }

    /**
     * Closes a keyboard that the dialog's inputs left open.
     */
    public static void restoreView(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
