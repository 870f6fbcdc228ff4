package com.qualator.framework.install;

/**
 * Whether bundles were installed anew in this run, so their compiled code takes effect after a
 * restart.
 */
public final class BundleInstaller {

    public static boolean enabled = false;
}
