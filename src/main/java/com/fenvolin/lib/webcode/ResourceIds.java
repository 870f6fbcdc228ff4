/*
 * Holds the dialog layout id and web view container id that WebCodeVerifyDialog uses, copied from
 * R in static initializers.
 */
package com.fenvolin.lib.webcode;

public final class ResourceIds {
    public static final class Layout {
        public static final int dialogLayout;
        static {
            dialogLayout = R.layout.wd_dialog_web_code;
        }
    }

    public static final class Id {
        public static final int webViewId;
        static {
            webViewId = R.id.web_view;
        }
    }
}
