/*
 * Every check is a stateless static method returning a flag or a state string, and none caches its
 * answer, so each call probes the device again. isParallel and isInstalledWarningApp turn any
 * error into false. isInstalledWarningApp also depends on ThorManager's stored configs.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;

import com.jalnelix.android.lib.protocol.thor.utils.PropertyHelper;

import org.json.JSONArray;

import java.io.File;

/**
 * Device checks sent with requests and upload tracking: root, hook frameworks, emulator, app
 * clones ("parallel"), installed apps from the WARNING_APPS config, and the network state.
 */
public final class ThorDetector {

    /**
     * Fixed places where an su binary is looked for; if any one of them exists, the device counts
     * as rooted.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};

    private ThorDetector() {
    }

    public static boolean isRoot(Context context) {
        // A build signed with test keys counts as rooted before any file is checked.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHook(Context context) {
        for (String name : new String[]{"de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS"}) {
            try {
                // Looks the class up through the system class loader without initialising it; a
                // load failure of any kind counts as absent.
                Class.forName(name, false, ClassLoader.getSystemClassLoader());
                return true;
            } catch (Throwable e) {
                // not present
            }
        }
        return false;
    }

    public static boolean isEmulator(Context context) {
        // Null build fields become empty strings, so the checks below cannot throw on them.
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        // Any one hint is enough, including the kernel property ro.kernel.qemu read through
        // PropertyHelper as exactly "1".
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Emulator") || model.contains("Android SDK built for")
                || "1".equals(PropertyHelper.getProperty(context, "ro.kernel.qemu"));
    }

    /**
     * A clone app hosts this one under its own data folder, so the package name shows twice in the
     * path of the files folder.
     */
    public static boolean isParallel(Context context) {
        try {
            String path = context.getFilesDir().getPath();
            String pkg = context.getPackageName();
            // Both searches give -1 when the package is absent and the same index when it appears
            // once, as in /data/user/0/pkg/files; a path like /data/data/pkg/virtual/pkg/files
            // matches twice and returns true.
            return path.indexOf(pkg) != path.lastIndexOf(pkg);
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isInstalledWarningApp(Context context) {
        try {
            String apps = ThorManager.getInstance().getStringConfig(ThorConfig.WARNING_APPS);
            // A missing or empty config means there is nothing to look for.
            if (apps == null || apps.length() == 0) {
                return false;
            }
            // Expects a JSON array of package names; the first one installed returns true, and a
            // malformed array ends in the outer catch and false.
            JSONArray array = new JSONArray(apps);
            PackageManager pm = context.getPackageManager();
            for (int i = 0; i < array.length(); i++) {
                try {
                    pm.getPackageInfo(array.getString(i), 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    // not installed
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the connectivity service is missing or no network is active; each of the three
        // callers below handles that.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkBlocked(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getDetailedState() == NetworkInfo.DetailedState.BLOCKED;
    }

    public static String getNetworkDetailState(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Gives NONE without an active network, otherwise the detailed state's name, e.g.
        // CONNECTED.
        return info == null ? "NONE" : String.valueOf(info.getDetailedState());
    }

    public static boolean isDeviceIdle(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Idle mode exists only from API 23, so older devices always report false.
        return pm != null && Build.VERSION.SDK_INT >= 23 && pm.isDeviceIdleMode();
    }
}
