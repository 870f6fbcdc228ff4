package com.qualator.lib.webview.external.intercept;

/**
 * Decides whether a handler applies to a URL.
 */
public interface UrlFilter {

    /**
     * @param url current webview url
     * @return true if the url matches
     */
    boolean matches(String url);

}
