/*
 * Returns the compression type name "GLZip" when adaptee unzip is enabled, and null otherwise.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;

final class ThorGZip {

    private static final String GLZip = "GLZip";

    public static String from(Context context, boolean isAdapteeUnZipOpen) {
        String zipTypeName = null;
        if (isAdapteeUnZipOpen) {
            zipTypeName = GLZip;
        }

        return zipTypeName;
    }
}
