/*
 * Static wrappers over the native library named thor; each public method passes its arguments
 * unchanged to a private native method. The static initializer loads the library when the class is
 * first used. It tries System.loadLibrary up to three times, and a try counts only when native_v
 * returns a non-empty string. If every try fails, it falls back to NativeLoader with a resolver
 * that asks ThorManager's ThorApkProvider for the APK path. That fallback runs only if ThorManager
 * already holds a context.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;
import android.util.Log;

import com.jalnelix.android.lib.nativeloader.ApkPathResolver;
import com.jalnelix.android.lib.nativeloader.NativeLoader;

import java.util.Map;

public final class ThorNativeBridge {

    static {
        boolean isLoadSuccessful = false;
        int loadNumAttempts = 0;
        // Runs at most three times. A thrown error moves on to the next try, and a version that
        // comes back null or empty also counts as a failure.
        while (loadNumAttempts < 3 && isLoadSuccessful == false) {
            loadNumAttempts++;
            try {
                System.loadLibrary("thor");
                // Calling a native method right after loading checks that it can be reached. If it
                // cannot, the UnsatisfiedLinkError lands in the catch below.
                String version = native_v();
                if (version != null && version.length() > 0) {
                    isLoadSuccessful = true;
                }
                Log.e("ThorNativeBridge", "loadLibrary isLoadSuccessful：" + isLoadSuccessful + " loadNumAttempts:" + loadNumAttempts);
                Log.e("ThorNativeBridge", "version from System.loadLibrary(): " + version);
            } catch (Throwable e) {
                // Catching Throwable covers errors such as UnsatisfiedLinkError, which catching
                // Exception would miss.
                e.printStackTrace();
            }
        }
        // Fall back to loading the library from the APK when System.loadLibrary did not succeed
        if (isLoadSuccessful == false) {
            Context context = ThorManager.getInstance().getContext();
            // With no context yet, the fallback is skipped.
            if (context != null) {
                NativeLoader.loadLibrary(context, "thor", 4, new ApkPathResolver() {

                    @Override
                    public String apkPath(Context context, String libname, String abi) {
                        // The provider is read when the resolver is called; if none is configured,
                        // the resolver returns null.
                        ThorApkProvider apkProvider = ThorManager.getInstance().getApkProvider();
                        if (apkProvider != null) {
                            return apkProvider.apkPath(context, libname, abi);
                        }
                        return null;
                    }

                });
            }
        }
    }

    /**
     * Returns the same string that the static initializer checks to decide whether loading worked.
     */
    public static String v() {
        return native_v();
    }

    public static String abi() {
        return native_abi();
    }

    public static byte[] e(Context context, String key, byte[] content) {
        return native_e(context, key, content);
    }

    public static byte[] d(Context context, String key, byte[] content) {
        return native_d(context, key, content);
    }

    public static String s(Context context, String key, Map<String, String> parameters) {
        return native_s(context, key, parameters);
    }

    public static byte[] s_e(Context context, String key, byte[] content) {
        return native_s_e(context, key, content);
    }

    public static byte[] s_d(Context context, String key, byte[] content) {
        return native_s_d(context, key, content);
    }

    public static String s_s(Context context, String key, Map<String, String> parameters) {
        return native_s_s(context, key, parameters);
    }

    public static String s_a(Context context, String appKey) {
        return native_s_a(context, appKey);
    }

    /**
     * The natives bind to the library loaded above, and the wrappers add no checks, so null
     * arguments go straight to native code.
     */
    private static native String native_v();

    private static native String native_abi();

    private static native byte[] native_e(Context context, String key, byte[] content);

    private static native byte[] native_d(Context context, String key, byte[] content);

    private static native String native_s(Context context, String key, Map<String, String> parameters);

    private static native byte[] native_s_e(Context context, String key, byte[] content);

    private static native byte[] native_s_d(Context context, String key, byte[] content);

    private static native String native_s_s(Context context, String key, Map<String, String> parameters);

    private static native String native_s_a(Context context, String appKey);

}
