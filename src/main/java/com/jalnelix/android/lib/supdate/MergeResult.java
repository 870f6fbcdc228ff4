/*
 * Serializable outcome of one merge, passed from MergeService to MergeResultService and then
 * broadcast. The result code comes from PatchApplier.applyPatch, with 1 meaning success, and
 * rawPathFilePath carries the patch path.
 */
package com.jalnelix.android.lib.supdate;

import java.io.Serializable;

public class MergeResult implements Serializable {
    public int result;
    public long costTime;
    public Throwable e;
    public String rawPathFilePath;

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\nPatchResult: \n");
        sb.append("result:" + result + "\n");
        sb.append("costTime:" + costTime + "\n");
        sb.append("rawPathFilePath:" + rawPathFilePath + "\n");
        if (e != null)
            sb.append("Throwable:" + e.getMessage() + "\n");
        return sb.toString();
    }
}
