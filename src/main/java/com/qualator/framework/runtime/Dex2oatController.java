/*
 * Acts once per app version. configureDex2oat runs only on a VM whose version reads as 2.1 or
 * later, and only when the stored version name differs from the current one. It caches
 * ARTUtils.a(context) in artAvailable, then stores the result of setDex2oatEnabled(false) in
 * dex2oatEnabled. saveVersion writes the current version name, which makes later isVersionChanged
 * calls return false, so it has to run after configureDex2oat or configuration is skipped.
 * needsRecompile reads both the flag and the stored version.
 */
package com.qualator.framework.runtime;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.android.dex.interpret.ARTUtils;
import com.qualator.framework.install.HostContext;
import com.qualator.framework.monitor.Monitor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Dex2oatController {
    private static final Logger logger = Logger.getDefault();

    /**
     * Computed once at class load from the java.vm.version system property.
     */
    private static final boolean artVmSupported = isArtVersion(System.getProperty("java.vm.version"));

    private static boolean artAvailable = false;

    public static boolean dex2oatEnabled = false;

    public static void configureDex2oat(Context context) {
        // If either condition is false, artAvailable and dex2oatEnabled keep their earlier values,
        // false on a fresh process.
        if (artVmSupported && isVersionChanged(context)) {
            artAvailable = checkArtSupported(context);
            // dex2oatEnabled stores the value returned for the false request; a false return is
            // logged and reported as fatal through Monitor.
            dex2oatEnabled = setDex2oatEnabled(false);

            if (dex2oatEnabled) {
                logger.debug("The Operator(setIsDex2oatEnabled) succeeded, enabled:" + isDex2oatEnabled());
            } else {
                String msg = "The Operator(setIsDex2oatEnabled) failed";
                logger.error(msg);
                Monitor.reportFatal(msg);
            }
        } else {
            logger.debug("The Operator(setIsDex2oatEnabled) ignored");
        }
    }

    private static boolean checkArtSupported(Context context) {
        return ARTUtils.a(context);
    }

    public static boolean setDex2oatEnabled(boolean enabled) {
        // A request to enable repeats the availability check against HostContext.application when
        // the earlier check gave false; a request to disable does not.
        if (!artAvailable && enabled) {
            artAvailable = checkArtSupported(HostContext.application);
        }

        // Without availability the method returns false and ARTUtils.a(boolean) is never called.
        if (!artAvailable) {
            return false;
        }

        return ARTUtils.a(enabled);
    }

    public static boolean isDex2oatEnabled() {
        // When availability is false, or when the query throws, this method reports true.
        if (!artAvailable) {
            return true;
        }

        try {
            return ARTUtils.a();
        } catch (Exception e) {
            return true;
        }
    }

    public static void saveVersion(Context context) {
        getOatPreferences(context).edit().putString("lastVersion", AppUtils.getVersionName(context)).commit();
    }

    public static boolean needsRecompile(Context context) {
        // Returns true when dex2oatEnabled is false; otherwise it returns true only if the stored
        // version still matches the current one.
        if (!dex2oatEnabled) {
            return true;
        }

        return !isVersionChanged(context);
    }

    private static boolean isArtVersion(String version) {
        boolean support = false;
        if (version != null) {
            // Matches two or three dot-separated number groups. "2.1.0" gives major 2 and minor 1
            // and passes; "2.0" and "1.9" fail; "2" and "2.1-rc" do not match at all.
            Matcher matcher = Pattern.compile("(\\d+)\\.(\\d+)(\\.\\d+)?").matcher(version);
            if (matcher.matches()) {
                try {
                    int major = Integer.parseInt(matcher.group(1));
                    int minor = Integer.parseInt(matcher.group(2));
                    if (major > 2 || major == 2 && minor >= 1) {
                        support = true;
                    }
                } catch (NumberFormatException ignore) {
                }
            }
        }

        logger.info("VM with version " + version + (support ? " has ART support" : " does not have ART support"));
        return support;
    }

    private static boolean isVersionChanged(Context context) {
        // The empty default makes a first run count as changed, unless the version name is itself
        // empty.
        String lastVersion = getOatPreferences(context).getString("lastVersion", "");
        return !AppUtils.getVersionName(context).equals(lastVersion);
    }

    private static SharedPreferences getOatPreferences(Context context) {
        // The preferences file is named after the package with an "_oat" suffix and is private to
        // the app.
        return context.getSharedPreferences(context.getPackageName() + "_oat", Context.MODE_PRIVATE);
    }
}
