/*
 * Receives visibility changes as a boolean, plus a separate hide notice.
 */
package com.qualator.lib.webview.external;

public interface ViewStateListener {

    void onVisibilityChanged(boolean visible);

    void onHide();

}
