/*
 * Receives ParamInfo reports; UtReporter turns them into tracking events.
 */
package com.qualator.lib.webview.external;

import com.qualator.lib.webview.util.ParamInfo;

public interface ParamInfoListener {
    void onReport(ParamInfo paramInfo);
}
