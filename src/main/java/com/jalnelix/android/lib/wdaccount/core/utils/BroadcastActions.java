/*
 * Builds broadcast action strings namespaced by the host package name, so two apps embedding this
 * library get distinct actions.
 */
package com.jalnelix.android.lib.wdaccount.core.utils;

import android.content.Context;

import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;

public class BroadcastActions {

    /**
     * Prefers the Context held by ACCoreConfig and falls back to the argument only when that is
     * null, so the argument must be non-null in that case.
     */
    public static String buildExitAllPagesAction(Context context) {
        if (ACCoreConfig.getInstance().getContext() != null) {
            context = ACCoreConfig.getInstance().getContext();
        }
        return "com.jalnelix.android.lib.wdaccount." + context.getPackageName() + ".EXIT_ALL_PAGES";
    }

    /**
     * Requires ACCoreConfig to hold a Context; otherwise getPackageName throws.
     */
    public static String buildLoginSuccessAction() {
        return "com.jalnelix.android.lib.wdaccount." + ACCoreConfig.getInstance().getContext().getPackageName() + ".ACTION_LOGIN_SUCCESS";
    }
}
