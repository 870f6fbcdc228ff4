/*
 * Lifecycle contract for a web view controller: resume, pause, stop, destroy.
 */
package com.qualator.lib.webview.internal.control;

public interface WebViewLifecycle {

    public void resume();

    public void pause();

    public void stop();

    public void destroy();
}
