/*
 * Lists the HTTP verbs GET and POST; toString returns the verb's text, so POST.toString() is
 * "POST".
 */
package com.peltevan.direct.library.network;

import com.qualator.framework.annotation.Export;

@Export
public enum MTHttpMethod {
    GET("GET"),
    POST("POST");

    private final String value;

    MTHttpMethod(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
