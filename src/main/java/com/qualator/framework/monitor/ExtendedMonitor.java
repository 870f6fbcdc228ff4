/*
 * Optional extension of the monitor contract for patch lifecycle events; Monitor forwards patch
 * reports only when the configured monitor implements it and drops them otherwise.
 */
package com.qualator.framework.monitor;

import com.qualator.framework.patch.PatchManager;

public interface ExtendedMonitor extends IMonitor {
    void reportPatchApplied(PatchManager.PatchInfo patchInfo);

    void reportPatchFailure(PatchManager.PatchInfo patchInfo, String error);

    void reportPatchRollback(PatchManager.PatchInfo patchInfo);

    void reportPatchDeleted(PatchManager.PatchInfo patchInfo);

    void reportPatchNotice(String message);

    void reportPatchWarning(String message);
}
