/*
 * Reports the debuggable flag of InstallManager's init config as the installed state.
 */
package com.qualator.framework.runtime;

import com.qualator.framework.install.InstallManager;

public class InstallStatus {

    public static boolean isInstalled() {
        return InstallManager.getInstance().getInitConfig().isDebuggable();
    }

}
