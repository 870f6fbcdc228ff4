/*
 * Holds a constant that points at the lib_wv_input_file layout resource id.
 */
package com.qualator.lib.webview;

public final class ResIds {

    public static final class Layout {
        public static final int layoutId = R.layout.lib_wv_input_file;
    }
}
