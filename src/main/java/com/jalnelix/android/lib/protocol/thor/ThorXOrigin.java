/*
 * Always returns the fixed origin value "thor", whatever context is passed in.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;

final class ThorXOrigin {
    private static final String ORIGIN_VALUE = "thor";
    public static String from(Context context){
        return ORIGIN_VALUE;
    }
}
