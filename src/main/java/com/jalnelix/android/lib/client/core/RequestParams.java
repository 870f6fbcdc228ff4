/*
 * Holds the headers and body of a request, set once by same-package code and read through the
 * getters.
 */
package com.jalnelix.android.lib.client.core;

import java.util.Map;

public final class RequestParams {

    final Map<String,String> headers;
    final RequestBody body;

    RequestParams(Map<String, String> headers, RequestBody body){
        this.headers = headers;
        this.body = body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public RequestBody getBody() {
        return body;
    }

}
