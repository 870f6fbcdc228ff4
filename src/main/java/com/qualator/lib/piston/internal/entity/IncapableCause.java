package com.qualator.lib.piston.internal.entity;

import android.content.Context;
import android.widget.Toast;

/**
 * Why an item can't be selected; shown to the user as a toast.
 */
public class IncapableCause {
    private final String message;

    public IncapableCause(String message) {
        this.message = message;
    }

    public static void show(Context context, IncapableCause cause) {
        if (cause != null) {
            Toast.makeText(context, cause.message, Toast.LENGTH_SHORT).show();
        }
    }
}
