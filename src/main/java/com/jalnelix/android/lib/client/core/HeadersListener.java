package com.jalnelix.android.lib.client.core;

import java.util.Map;

/**
 * Receives the headers of a response together with the url of the request they belong to.
 */
public interface HeadersListener{

    /**
     * Called with the headers received for a request.
     * @param url Request url
     * @param headers headerKey:headerValue
     */
    void onHeadersReceived(String url,Map<String,String> headers);
}
