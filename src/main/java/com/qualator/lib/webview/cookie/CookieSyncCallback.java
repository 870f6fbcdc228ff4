/*
 * Hook that X5Initializer's cookie sync runs in place of the login cookie copy.
 */
package com.qualator.lib.webview.cookie;

public interface CookieSyncCallback {
    void onComplete();
}
