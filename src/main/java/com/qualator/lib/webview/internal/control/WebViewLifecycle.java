/*
 * Lifecycle contract for a web view controller: resume, pause, cookie clearing, registration.
 */
package com.qualator.lib.webview.internal.control;

public interface WebViewLifecycle {

    public void resume();

    public void pause();

    public void clearCookies();

    public void register();
}
