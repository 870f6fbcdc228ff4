package com.jalnelix.android.lib.client.core;

import java.io.IOException;

/**
 * A url resolver used to resolve origin url to a new one.
 */

public interface UrlResolver {

    /**
     * Resolve the url for the request.
     *
     * @param originUrl Origin url
     * @return A new url, or the origin one.
     * @throws IOException if the url cannot be resolved
     */
    String resolve(String originUrl) throws IOException;

}
