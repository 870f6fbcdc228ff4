/*
 * Reports whether the system web core can be used; it always returns true.
 */
package com.peltevan.direct.businessbase.webview.init;

import android.content.Context;

class WebCoreChecker { //检查webview

    public static boolean isSystemWebCoreAvailable(Context context) {
        return true;
    }
}
