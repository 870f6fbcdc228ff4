package com.qualator.framework.install;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.qualator.framework.bundle.BundleManager;
import com.qualator.framework.bundle.PluginBundle;
import com.qualator.framework.bundle.PluginInfo;
import com.qualator.framework.runtime.AppUtils;

import java.io.File;
import java.util.Arrays;

/**
 * Checks a bundle's dependencies against the loaded bundles, and a patch file's signature against
 * the host's.
 */
public final class BundleVerifier {

    /**
     * True when every bundle it depends on is loaded, in at least the version it names.
     */
    public static boolean verify(PluginInfo info) {
        for (PluginInfo.DependentInfo dependent : info.dependentBundles) {
            PluginBundle bundle = BundleManager.getInstance(HostContext.application).getBundle(dependent.name);
            if (bundle == null || AppUtils.compareVersion(bundle.pluginInfo.versionName, dependent.version) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the archive is signed with the host's certificates.
     */
    public static boolean verifySignature(File file) {
        PackageManager pm = HostContext.application.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        try {
            PackageInfo host = pm.getPackageInfo(HostContext.application.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && archive.signatures != null && Arrays.equals(archive.signatures, host.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
