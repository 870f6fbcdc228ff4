/*
 * Supplies a fixed origin string: the context argument is ignored and every call returns the same
 * constant.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;

final class ThorOrigin {

    private static final String ORIGIN_VALUE = "android.storefront.example";

    public static String from(Context context) {
        return ORIGIN_VALUE;
    }

}
