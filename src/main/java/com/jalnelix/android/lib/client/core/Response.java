/*
 * Holds one HTTP response in mutable fields that a client fills through setters and callers read
 * back. Closing the response releases its body.
 */
package com.jalnelix.android.lib.client.core;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

/**
 * 网络响应: status, headers (case-insensitive names), the request it answers and its body.
 * setHeaders adds to the headers already put, so the clients' x- headers stay.
 */
public final class Response implements Closeable {

    private int statusCode;
    private String statusMessage;
    /**
     * Final and created once, so getHeaders hands out this live map, and changes made through it
     * show up in getHeader.
     */
    private final Map<String, String> headers = HeaderMaps.newLowerCaseHeaderMap();
    private Request request;
    private ResponseBody body;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * A null map is ignored. A name already present takes the incoming value, matched by the
     * header map's own rules.
     */
    public void setHeaders(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    public void putHeader(String name, String value) {
        headers.put(name, value);
    }

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public ResponseBody getBody() {
        return body;
    }

    public void setBody(ResponseBody body) {
        this.body = body;
    }

    /**
     * An IOException from the body is printed and swallowed, so close never throws. A null body
     * makes it a no-op, and a second close calls body.close() again.
     */
    @Override
    public void close() {
        if (body != null) {
            try {
                body.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
