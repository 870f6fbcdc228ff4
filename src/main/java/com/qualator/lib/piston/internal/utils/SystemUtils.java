package com.qualator.lib.piston.internal.utils;

import android.os.Build;

public class SystemUtils {
    /**
     * A translucent status bar exists from KitKat on.
     */
    public static boolean isTranslucentStatusSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
