/*
 * Stand-in for the dex interpreter SDK's ARTUtils (a native helper that switches ART's dex2oat
 * compilation on and off in the running process); not served by any registry. It keeps the switch
 * in this process only: a(Context) prepares it, a(boolean) sets it, a() reads it.
 */
package com.taobao.android.dex.interpret;

import android.content.Context;

public class ARTUtils {

    private static boolean prepared;

    private static boolean dex2oatEnabled = true;

    public static boolean a(Context context) {
        prepared = context != null;
        return prepared;
    }

    public static boolean a(boolean enabled) {
        if (!prepared) {
            return false;
        }
        dex2oatEnabled = enabled;
        return true;
    }

    public static boolean a() {
        return dex2oatEnabled;
    }
}
