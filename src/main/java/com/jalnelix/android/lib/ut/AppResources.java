/*
 * Exposes one integer constant, assigned once in a nested holder's static initializer.
 */
package com.jalnelix.android.lib.ut;

public final class AppResources {
    public static final class IdHolder {
        public static final int resourceId;

        static {
            resourceId = 2131755546;
        }
    }
}
