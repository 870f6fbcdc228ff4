/*
 * Receives a boolean flag each time the load state changes.
 */
package com.qualator.lib.webview.external;

public interface LoadStateListener {
    void onLoadStateChanged(boolean loading);

}
