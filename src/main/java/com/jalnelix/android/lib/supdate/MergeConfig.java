/*
 * Immutable, serializable description of one merge job: the old file to patch, where the merged
 * file should end up, the patch file and the expected MD5 of the patch. Values are gathered on the
 * mutable Builder and copied into final fields by build(). Nothing is checked here, so
 * SmartUtils.canTryMerge must reject empty paths or a missing MD5 before the config travels to
 * MergeService as an intent extra.
 */
package com.jalnelix.android.lib.supdate;

import java.io.Serializable;

public class MergeConfig implements Serializable {
    public final String oldFilePath;
    public final String newFilePath;
    public final String patchPath;
    public final String patchMD5;

    /**
     * Private, so instances only come from Builder.build().
     */
    private MergeConfig(Builder builder) {
        this.oldFilePath = builder.oldFilePath;
        this.newFilePath = builder.newFilePath;
        this.patchPath = builder.patchPath;
        this.patchMD5 = builder.patchMD5;
    }

    public static class Builder {
        private String oldFilePath;
        private String newFilePath;
        private String patchPath;
        private String patchMD5;

        public Builder setOldFilePath(String oldFilePath) {
            this.oldFilePath = oldFilePath;
            return this;
        }

        public Builder setNewFilePath(String newFilePath) {
            this.newFilePath = newFilePath;
            return this;
        }

        public Builder setPatchPath(String patchPath) {
            this.patchPath = patchPath;
            return this;
        }

        public Builder setPatchMD5(String patchMD5) {
            this.patchMD5 = patchMD5;
            return this;
        }

        public MergeConfig build() {
            return new MergeConfig(this);
        }
    }
}
