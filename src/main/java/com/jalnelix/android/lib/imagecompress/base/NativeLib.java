/*
 * Loads the "vd-imgcps-base" native library when the class initialises and declares its native
 * entry points.
 */
package com.jalnelix.android.lib.imagecompress.base;

public class NativeLib {

    static {

        try {
            System.loadLibrary("vd-imgcps-base");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    // 检查native加载是正常
    public static native void checkNativeLoad();

    public static native void free(long addr);
}
